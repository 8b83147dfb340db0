/*
 * A JButton whose look comes from CustomButtonUI. The button itself only stores a mode and four
 * foreground colours, and reports rollover as highlighted. Rollover is switched on, so the model's
 * rollover flag, which isHighlighted returns, changes as the mouse enters and leaves.
 */
package jp.co.tellatro.packagingTool.UI.components;

import java.awt.Color;

import javax.swing.JButton;
import javax.swing.plaf.ButtonUI;

/**
 * Button painted by CustomButtonUI: the text colour follows the state (normal, highlighted on
 * rollover, pressed, disabled) and the mode decides the underline (0 and 3 always, 1 on rollover).
 */
public class CustomButton extends JButton
{
  private final int mode;
  private final Color normalForeground;
  private final Color highlightedForeground;
  private final Color pressedForeground;
  private final Color disabledForeground;

  public CustomButton(String text, int mode, Color normal, Color highlighted, Color pressed, Color disabled)
  {
    super(text);
    this.mode = mode;
    this.normalForeground = normal;
    this.highlightedForeground = highlighted;
    this.pressedForeground = pressed;
    this.disabledForeground = disabled;
    // Without rollover enabled, the model's rollover flag never turns on and isHighlighted would
    // stay false.
    setRolloverEnabled(true);
  }

  public void updateUI()
  {
    // JButton's constructor already calls updateUI, before the fields here are assigned. The UI
    // should therefore read mode and colours when painting, not when it is installed.
    setUI((ButtonUI)CustomButtonUI.createUI(this));
  }

  public final int getMode()
  {
    return mode;
  }

  public final boolean isHighlighted()
  {
    return getModel().isRollover();
  }

  public final Color getNormalForeground()
  {
    return normalForeground;
  }

  public final Color getHighlightedForeground()
  {
    return highlightedForeground;
  }

  public final Color getPressedForeground()
  {
    return pressedForeground;
  }

  public final Color getDisabledForeground()
  {
    return disabledForeground;
  }
}
