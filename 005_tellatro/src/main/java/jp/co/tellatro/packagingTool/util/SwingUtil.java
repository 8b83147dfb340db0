/*
 * Small Swing helpers for building labels, setting a frame icon, selecting combo box items and
 * centering a component over its parent frame. Failures in image loading and item selection fall
 * back to defaults instead of propagating.
 */
package jp.co.tellatro.packagingTool.util;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;

public final class SwingUtil {
  private SwingUtil() {
  }

  public static JLabel createLabel(String text, int mnemonic, Component target) {
    JLabel label = null;
    label = new JLabel(text);
    // -1 means no mnemonic, and a null target leaves the label unlinked.
    if (mnemonic != -1) {
      label.setDisplayedMnemonic(mnemonic);
    }

    if (target != null) {
      label.setLabelFor(target);
    }

    return label;
  }

  public static JLabel createImageLabel(String resourcePath, Component owner) {
    ImageIcon icon;
    try {
      Class ownerClass = owner.getClass();
      // The path is resolved through the owner's class, so a relative path is relative to that
      // class's package. Any failure gives a label with an empty icon.
      URL url = ownerClass.getResource(resourcePath);
      ImageIcon loaded = new ImageIcon(url);
      icon = loaded;
    } catch (Exception e) {
      icon = new ImageIcon();
    }

    return createLabelFromIcon(icon);
  }

  public static JLabel createLabelFromIcon(Icon icon) {
    JLabel label = null;
    label = new JLabel(icon);
    return label;
  }

  public static void setFrameIcon(String resourcePath, JFrame frame) {
    try {
      MediaTracker tracker = new MediaTracker(frame);
      Class frameClass = frame.getClass();
      URL url = frameClass.getResource(resourcePath);
      if (url != null) {
        Image image = frame.getToolkit().getImage(url);
        // waitForID blocks until the image has loaded, so the icon is complete when it is set. A
        // missing resource leaves the frame icon unchanged, and exceptions are ignored.
        tracker.addImage(image, 0);
        tracker.waitForID(0);
        frame.setIconImage(image);
      }

      return;
    } catch (Exception e) {
    }
  }

  public static void selectIndexSafely(JComboBox box, int index) {
    try {
      box.setSelectedIndex(index);
    } catch (IllegalArgumentException e) {
      // An index the box rejects falls back to the first item.
      box.setSelectedIndex(0);
    }
  }

  public static void centerOnParent(Component component) {
    // The parent must be a Frame.
    Frame parent = (Frame)component.getParent();
    Rectangle bounds = parent.getBounds();
    int x = bounds.x + bounds.width / 2 - component.getSize().width / 2;
    int y = bounds.y + bounds.height / 2 - component.getSize().height / 2;
    // Each negative coordinate is replaced by 300 on its own axis. Example: a parent at x 0 with
    // width 200 and a component 400 wide gives -100, so x becomes 300.
    component.setLocation(x >= 0 ? x : 300, y >= 0 ? y : 300);
  }
}
