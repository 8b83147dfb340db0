/*
 * Wraps a JDialog that shows a bold message line above a caller-supplied body panel, with
 * horizontal rules between them and a right-aligned close button at the bottom. The constructor
 * creates the dialog and label, then buildGui assembles the panels and packs the window. The close
 * button writes into result and disposes dialog, so it shares both public fields with this class.
 */
package jp.co.tellatro.packagingTool.UI.components;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public abstract class BaseDialog 
{
  /**
   * Set to 202 by the close button just before the dialog is disposed; nothing here sets it
   * otherwise.
   */
  public int result;
  public JDialog dialog;
  private JPanel contentPanel;
  private JPanel bodyPanel;
  private JPanel buttonPanel;
  private JLabel messageLabel;
  private JButton closeButton;
  
	public BaseDialog(JFrame owner, JPanel body, String title, String message )
	{
	
		this.dialog=new JDialog(owner,title);
		this.dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.messageLabel=new JLabel(message);
		// Runs last because buildGui uses dialog and messageLabel, which must already exist.
		buildGui(body);
	}
	
	private void buildGui(JPanel body)
	{
		Container container=this.dialog.getContentPane();
		this.closeButton=new CloseButton(this, "Close");
		
		 //設置主面板
		JPanel mainPanel=new JPanel();
		mainPanel.setLayout( new BoxLayout(mainPanel, BoxLayout.PAGE_AXIS));
		
	
		//設置訊息（包括框與label）
		Font font=new Font("Arial", Font.BOLD,13);
		this.messageLabel.setFont(font);
		JPanel messagePanel=new JPanel(new GridLayout(1, 1));
		messagePanel.setBorder(new EmptyBorder(5,5,5,5));
		messagePanel.add(messageLabel);
	
		//同主體一起（外框圍繞）
		this.bodyPanel=new JPanel(new BorderLayout());
		this.bodyPanel.setBorder(new EmptyBorder(20, 10, 0, 10));
		mainPanel.add(messagePanel);
		mainPanel.add(new JSeparator(SwingConstants.HORIZONTAL));
		mainPanel.add(this.bodyPanel);
		mainPanel.add(new JSeparator(SwingConstants.HORIZONTAL));
		
		//同整合面板一起(內容)
		this.contentPanel=new JPanel(new BorderLayout());
		this.contentPanel.add(mainPanel, BorderLayout.CENTER);
		
		// 按鈕面板（關閉按鈕）
		this.buttonPanel=new JPanel(new FlowLayout(FlowLayout.RIGHT));
		this.buttonPanel.setBorder(new EmptyBorder(0, 10, 0, 10));
		this.buttonPanel.add(this.closeButton);
		this.contentPanel.add(this.buttonPanel,BorderLayout.SOUTH);
		
		//設置容器包括內容面板
		container.add(this.contentPanel,BorderLayout.CENTER);
		
		// The body is added before pack, so the packed size includes it.
		this.bodyPanel.add(body);
		//設置視窗大小
		this.dialog.pack();	
	}
}
