/*
 * Lays out the components of a SpringLayout container as a grid. Each column takes the width of
 * its widest cell, and each row the height of its tallest. Components are taken in row-major
 * order, and the container's own east and south edges are set to the grid's total size.
 */
package jp.co.tellatro.packagingTool.util;

import java.awt.Container;

import javax.swing.Spring;
import javax.swing.SpringLayout;

public final class SpringLayoutUtil {
  /**
   * Components must have been added row by row, and the container must hold at least rows times
   * cols of them.
   */
  private static SpringLayout.Constraints getConstraints2(int row, int col, Container parent, int cols) {
    SpringLayout layout = (SpringLayout)parent.getLayout();
    return layout.getConstraints(parent.getComponent(row * cols + col));
  }

  public static void makeCompactGrid(Container parent, int rows, int cols, int initialX, int initialY, int xPad, int yPad) {
    SpringLayout layout;
    try {
      // A container with any other layout manager gets a message and is left unchanged.
      layout = (SpringLayout)parent.getLayout();
    }
    catch (ClassCastException e) {
      System.err.println("The first argument to makeCompactGrid must use SpringLayout.");
      return;
    }

    // align each column to its widest cell
    Spring x = Spring.constant(initialX);

    int i;
    int j;
    Spring size;
    SpringLayout.Constraints constraints;
    for(i = 0; i < cols; ++i) {
      size = Spring.constant(0);

      for(j = 0; j < rows; ++j) {
        constraints = getConstraints2(j, i, parent, cols);
        size = Spring.max(size, constraints.getWidth());
      }

      for(j = 0; j < rows; ++j) {
        constraints = getConstraints2(j, i, parent, cols);
        constraints.setX(x);
        constraints.setWidth(size);
      }

      // Example: with initialX 5, xPad 10 and a widest first-column cell of 80, the second column
      // starts at 95.
      x = Spring.sum(x, Spring.sum(size, Spring.constant(xPad)));
    }

    // align each row to its tallest cell
    Spring y = Spring.constant(initialY);

    for(i = 0; i < rows; ++i) {
      size = Spring.constant(0);

      for(j = 0; j < cols; ++j) {
        constraints = getConstraints2(i, j, parent, cols);
        size = Spring.max(size, constraints.getHeight());
      }

      for(j = 0; j < cols; ++j) {
        constraints = getConstraints2(i, j, parent, cols);
        constraints.setY(y);
        constraints.setHeight(size);
      }

      y = Spring.sum(y, Spring.sum(size, Spring.constant(yPad)));
    }

    // x and y now include one trailing pad after the last column and row, so the container's size
    // keeps that margin.
    constraints = layout.getConstraints(parent);
    constraints.setConstraint("South", y);
    constraints.setConstraint("East", x);
  }
}
