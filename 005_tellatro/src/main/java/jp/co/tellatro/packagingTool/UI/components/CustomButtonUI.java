/*
 * Metal look-and-feel button painter in which createUI hands out one static instance to every
 * button. It draws a dotted black focus box around the text, the icon or both. Before painting
 * text it sets the button's foreground from its pressed, highlighted, normal or disabled colour,
 * then underlines the text depending on the button's mode, like a link. paintText casts its
 * component to CustomButton, so it only works when installed on that type.
 */
package jp.co.tellatro.packagingTool.UI.components;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalButtonUI;

final class CustomButtonUI extends MetalButtonUI
{
  /**
   * Returned for every component by createUI, so all buttons share this painter.
   */
  private static final CustomButtonUI instance = new CustomButtonUI();
  private static final Color disabledGray = new Color(148, 148, 148);

  public CustomButtonUI()
  {
  }

  public static ComponentUI createUI(JComponent c)
  {
    return instance;
  }

  protected final void paintFocus(Graphics g, AbstractButton b, Rectangle viewRect, Rectangle textRect, Rectangle iconRect)
  {
    Rectangle focusRect = new Rectangle();
    String text = b.getText();
    boolean isIcon = b.getIcon() != null;

    // With neither text nor an icon the rectangle stays empty at 0,0, so only a tiny box at -1,-1
    // is drawn.
    if (text == null || text.equals(""))
    {
      if (isIcon)
        focusRect.setBounds(iconRect);
    }
    else
    {
      if (!isIcon)
        focusRect.setBounds(textRect);
      else
        focusRect.setBounds(iconRect.union(textRect));
    }

    Graphics2D g2d = (Graphics2D)g;
    float[] dash = {1.0F};
    // A one-unit dash pattern on a one-pixel line alternates drawn and skipped pixels, giving the
    // dotted look.
    BasicStroke stroke = new BasicStroke(1.0F, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0F, dash, 0.0F);
    g2d.setStroke(stroke);
    g.setColor(Color.BLACK);
    // The box is pushed out by one pixel on each side: for a 40 by 12 text rect at 5,3 the outline
    // runs from 4,2 to 45,15.
    g.drawRect(focusRect.x - 1, focusRect.y - 1, focusRect.width + 1, focusRect.height + 1);
  }

  protected final void paintText(Graphics g, JComponent c, Rectangle textRect, String text)
  {
    CustomButton button = (CustomButton)c;
    ButtonModel model = button.getModel();
    if (model.isEnabled())
    {
      if (model.isPressed())
        button.setForeground(button.getPressedForeground());
      else if (button.isHighlighted())
        button.setForeground(button.getHighlightedForeground());
      else
        button.setForeground(button.getNormalForeground());
    }
    else if (button.getDisabledForeground() != null)
    {
      button.setForeground(button.getDisabledForeground());
    }

    super.paintText(g, c, textRect, text);
    
    // Modes 0 and 3 always underline, mode 1 only on rollover
    boolean showUnderline=false;
    switch (button.getMode())
    {
    case 0: showUnderline=true; break;
    case 1: showUnderline=model.isRollover(); break;
    case 3: showUnderline=true; break;
    }
    if (showUnderline)
    {
      FontMetrics fontMetrics = g.getFontMetrics();
      int textX = textRect.x + getTextShiftOffset();
      // Ascent plus descent puts the line at the bottom of the text, less one to stay inside it;
      // the shift offset moves it along with the text when the button is pressed.
      int textY = textRect.y + fontMetrics.getAscent() + fontMetrics.getDescent() + getTextShiftOffset() - 1;
      if (model.isEnabled())
      {
        g.setColor(button.getForeground());
        g.drawLine(textX, textY, textX + textRect.width - 1, textY);
      }
      else
      {
        g.setColor(disabledGray);
        g.drawLine(textX, textY, textX + textRect.width - 1, textY);
      }
    }
  }

  protected final Color getDisabledTextColor()
  {
    return disabledGray;
  }
}
