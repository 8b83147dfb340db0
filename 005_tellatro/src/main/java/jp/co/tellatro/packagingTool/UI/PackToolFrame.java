/*
 * Builds a wizard window with a header (title label, description or error text, image), a
 * card-layout page area, a hidden progress strip and a footer of Back, Next, Finish and Cancel
 * buttons. Pages are kept in insertion order in pages and registered as cards under their names;
 * the button classes walk that order and call showPage, which records currentPage and resets
 * button states from the page's answers. Cancel, Finish and a confirmed window close all call
 * signalLock, which notifies threads waiting on lock; the packing flag set by Finish tells the
 * close handler to ignore requests. accept shows an error or the current page title, and the
 * progress methods drive the bar.
 */
package jp.co.tellatro.packagingTool.UI;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import jp.co.tellatro.packagingTool.AppCode;
import jp.co.tellatro.packagingTool.UI.components.ConfirmDialog;
import jp.co.tellatro.packagingTool.util.ResourceUtil;
import jp.co.tellatro.packagingTool.util.SpringLayoutUtil;
import jp.co.tellatro.packagingTool.util.SwingUtil;

/**
 * Also serves as the MessageListener whose accept reports errors and as the ProgressUI driving the
 * progress strip.
 */
public final class PackToolFrame extends JFrame
   implements MessageListener, ProgressUI
{
   private boolean ready = false;

   private Container contentPane;
   private CardLayout cardLayout;
   /**
    * Stays null until the first showPage call; the constructor adds pages but never shows one, so
    * accept checks for null.
    */
   ToolPanel currentPage = null;

   private JPanel mainPanel;
   private JPanel pagePanel;
   private JPanel buttonPanel;
   private JPanel progressPanel;
   private JProgressBar progressBar;
   private JLabel progressLabel;
   private JLabel errorIcon;

   JButton cancelButton;
   JButton backButton;
   JButton nextButton;
   JButton finishButton;

   private JLabel titleLabel;
   private JTextArea descriptionArea;
   /**
    * Back and Next move by index in this list, so insertion order in addPage is the navigation
    * order.
    */
   Vector pages = new Vector();

   /**
    * Monitor used only for notifyAll in signalLock; the button classes and close handler reach it
    * through that method.
    */
   Object lock = new Object();
   /**
    * Set to true by FinishButton; while true, windowClosing returns without asking or signalling.
    */
   boolean packing = false;
   PackToolConfig config;
   String title;
   AppCode appCode;
   PackPagePanel outputPage;
   AppListPage appPage;

   public PackToolFrame(String title, PackToolConfig config)
   {
      super(title);
      this.config = config;
      contentPane = getContentPane();
      contentPane.setLayout(new BorderLayout());

      // buttons
      cancelButton = new CancelButton(this, ResourceUtil.getString("jb_title_cancel"));

      finishButton = new FinishButton(this, ResourceUtil.getString("jb_title_finish"));
      finishButton.setName("packtoolgui_finish_button");

      backButton = new BackButton(this, ResourceUtil.getString ("jb_title_back"));
      backButton.setName("packtoolgui_back_button");

      nextButton = new NextButton(this, ResourceUtil.getString ("jb_title_next"));
      nextButton.setName("packtoolgui_next_button");

      // mnemonics for buttons
      finishButton.setMnemonic(KeyEvent.VK_F);
      backButton.setMnemonic(KeyEvent.VK_B);
      nextButton.setMnemonic(KeyEvent.VK_N);

      buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
      buttonPanel.setBorder(new EmptyBorder(15, 0, 5, 10));
      buttonPanel.add(backButton);
      buttonPanel.add(nextButton);
      buttonPanel.add(finishButton);
      buttonPanel.add(cancelButton);

      // first row
      JPanel panel1 = new JPanel(new SpringLayout());
      panel1.setBackground(Color.white);

      // text area of the first row
      JPanel textPanel = new JPanel(new BorderLayout());
      textPanel.setBackground(Color.white);
      textPanel.setBorder(new EmptyBorder(8, 8, 5, 5));

      titleLabel = new JLabel();
      // The title label uses a bold Arial face; the description area below uses a plain MS UI
      // Gothic face.
      Font font = new Font("Arial", Font.BOLD, 13);
      titleLabel.setFont(font);

      descriptionArea = new JTextArea("", 10, 10);
      descriptionArea.setName("packtoolgui_subdes_area");
      // description shown as a read-only text area
      descriptionArea.setEditable(false);
      descriptionArea.setLineWrap(true);
      // The text area prefers 100 pixels of height inside a 30-pixel scroll pane with both bars
      // hidden, so only the top lines are visible; accept moves the caret to 0 to keep the start
      // in view.
      descriptionArea.setPreferredSize(new Dimension(300, 100));
      font = new Font("MS UI Gothic", Font.PLAIN, 12);
      descriptionArea.setFont(font);
      descriptionArea.setWrapStyleWord(true);
      descriptionArea.setDragEnabled(true);
      descriptionArea.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));

      JScrollPane jsp = new JScrollPane(descriptionArea);
      jsp.setPreferredSize(new Dimension(300, 30));
      jsp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
      jsp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
      jsp.setBorder(null);
      jsp.setWheelScrollingEnabled(true);
      JLabel imageLabel  = SwingUtil.createImageLabel("/install_pkg_large.png", this);


      // add error icon
      JPanel jp = new JPanel(new SpringLayout());
      // The error icon sits above a blank label in a 2x1 grid and stays hidden until accept
      // receives a non-null error.
      errorIcon = SwingUtil.createImageLabel("/error_icon.gif", this);
      errorIcon.setVisible(false);
      jp.setOpaque(true);
      jp.setBackground(Color.white);
      jp.add(errorIcon);
      jp.add(new JLabel(" "));
      SpringLayoutUtil.makeCompactGrid(jp, 2, 1, 0, 0, 0, 0);

      JPanel jp1 = new JPanel(new SpringLayout());
      jp1.setBackground(Color.white);
      jp1.setBorder(new EmptyBorder(8, 0, 0, 0));
      jp1.add(jp);
      jp1.add(jsp);
      SpringLayoutUtil.makeCompactGrid(jp1, 1, 2, 0, 0, 0, 0);

      textPanel.add(titleLabel, BorderLayout.NORTH);
      textPanel.add(jp1, BorderLayout.CENTER);
      textPanel.setPreferredSize(new Dimension(550, 66));

      panel1.add(textPanel);
      panel1.add(imageLabel);
      panel1.setPreferredSize(new Dimension(650, 66));
      // Lay out the panel.
      SpringLayoutUtil.makeCompactGrid(panel1, 1, 2, 0, 0, 0, 0);

      cardLayout = new CardLayout();
      pagePanel = new JPanel(cardLayout);
      pagePanel.setBorder(new EmptyBorder(10, 10, 10, 10));

      // progress panels
      progressPanel = new JPanel();
      progressPanel.setBorder(new EmptyBorder(0, 10, 0, 10));
      progressPanel.setLayout(new GridLayout(2, 1));
      // The label and bar stay invisible until startProgress is called and are hidden again by
      // stopProgress.
      progressLabel = new JLabel("Packaging....");
      progressLabel.setPreferredSize(new Dimension(600, 3));
      progressLabel.setVisible(false);
      progressBar = new JProgressBar();
      progressBar.setPreferredSize(new Dimension(600, 3));
      progressBar.setVisible(false);
      progressPanel.add(progressLabel);
      progressPanel.add(progressBar);
      progressPanel.setPreferredSize(new Dimension(600, 26));

      // contents panel
      JPanel contentPanel = new JPanel();
      contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.PAGE_AXIS));
      contentPanel.add(panel1);
      contentPanel.add(new JSeparator(SwingConstants.HORIZONTAL));
      contentPanel.add(pagePanel);
      contentPanel.add(progressPanel);
      contentPanel.setPreferredSize(new Dimension(650, 430));

      // put frame near the screen center
      Toolkit tk = Toolkit.getDefaultToolkit();
      Dimension screenSize = tk.getScreenSize();
      // Centres the 650x430 content horizontally and places it 100 pixels above the vertical
      // centre, e.g. a 1920x1080 screen gives 960-325=635 and 540-215-100=225; negative results
      // are clamped to 0.
      int posX = screenSize.width/2 - (650>>1);
      int posY = screenSize.height/2 - (430>>1) - 100;
      setLocation(posX>0?posX:0,posY>0?posY:0);

      // create the footer panel
      JPanel footerPanel = new JPanel(new SpringLayout());
      footerPanel.add(new JSeparator());
      footerPanel.add(buttonPanel);
      // Lay out the panel.
      SpringLayoutUtil.makeCompactGrid(footerPanel, 2, 1, 0, 0, 0, 0);

      // add a panel to separate the buttons
      mainPanel = new JPanel(new BorderLayout());
      mainPanel.add(contentPanel, BorderLayout.CENTER);
      mainPanel.add(footerPanel, BorderLayout.SOUTH);

      contentPane.add(mainPanel, BorderLayout.CENTER);
      // Closing the window does nothing by itself; the windowClosing handler decides whether to
      // signal.
      setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

      pack();

      addWindowListener(
         new WindowAdapter()
         {
            @Override
            public final void windowClosing(WindowEvent e)
            {
               if(packing)
                  return;
               // When not packing, the user must confirm in a dialog before signalLock is called;
               // declining keeps the window open.
               if(ConfirmDialog.confirm
               (
                  ResourceUtil.getString("ask_dialog_title_close"),
                  ResourceUtil.getString("ask_dialog_msg_close"),
                  PackToolFrame.this
               ))
                  signalLock();
            }
         }
      );

      // adding pages
      outputPage = new PackPagePanel(this);
      appPage = new AppListPage(this);
      addPage(outputPage);
      addPage(appPage);
      SwingUtil.setFrameIcon("/install_pkg.png", this);
      // Packs again after the pages are added so the frame's size takes their preferred sizes into
      // account.
      pack();
   }

   /**
    * getName is the card key, so each page needs a distinct non-null name for showPage to pick the
    * right card.
    */
   private void addPage(ToolPanel pp)
   {
      pages.addElement(pp);
      pagePanel.add(pp, pp.getName());
      cardLayout.addLayoutComponent(pp, pp.getName());
   }

   /**
    * Switches the card, then sets Back, Finish and Next from the page's canGoBack, canFinish and
    * canGoNext; Cancel is always enabled.
    */
   void showPage(ToolPanel pp)
   {
      currentPage = pp;
      cardLayout.show(pagePanel, pp.getName());

      backButton.setEnabled(pp.canGoBack());
      cancelButton.setEnabled(true);
      finishButton.setEnabled(pp.canFinish());
      titleLabel.setText(pp.getHelpText());
      // For a non-optional page any shown error is cleared and its title put in the description
      // area; an optional page keeps the previous text.
      if(!currentPage.isOptional())
         accept(null);
      nextButton.setEnabled(pp.canGoNext());
      contentPane.invalidate();
   }

   final void signalLock()
   {
      synchronized(lock)
      {
         lock.notifyAll();
      }
   }

   /**
    * Lets other code change the Next state that showPage set from canGoNext.
    */
   final void setNextEnabled(boolean flag)
   {
      nextButton.setEnabled(flag);
   }

   /**
    * Lets other code change the Finish state that showPage set from canFinish.
    */
   final void setFinishEnabled(boolean flag)
   {
      finishButton.setEnabled(flag);
   }

   /**
    * A non-null error replaces the description text and shows the error icon; null restores the
    * current page's title, or leaves the text unchanged if no page is shown yet, and hides the
    * icon.
    */
   public final void accept(String error)
   {
      if(error != null)
      {
         descriptionArea.setText(error);
         // Moving the caret to 0 scrolls the bar-less scroll pane back to the first line of the
         // new text.
         descriptionArea.setCaretPosition(0);
         errorIcon.setVisible(true);
      }
      else
      {              
         if(currentPage != null)
            descriptionArea.setText(currentPage.getTitle());
         descriptionArea.setCaretPosition(0);
         errorIcon.setVisible(false);
      }
   }

   public final void setProgress(String label, int value)
   {
      progressBar.setValue(value);
      progressLabel.setText(label);
   }

   /**
    * Sets the bar's range to 0..maxValue and shows the bar and label; setProgress then moves the
    * value within that range.
    */
   public final void startProgress(String label, int maxValue)
   {
      progressBar.setMinimum(0);
      progressBar.setMaximum(maxValue);
      progressLabel.setText(label);
      progressBar.setVisible(true);
      progressLabel.setVisible(true);
   }

   /**
    * Clears and hides the label and hides the bar; the bar's last value is kept until the next
    * setProgress.
    */
   public final void stopProgress()
   {
      progressLabel.setText("");
      progressBar.setVisible(false);
      progressLabel.setVisible(false);
   }
}
