/*
 * Builds color and drawable selectors in code. ColorStateList and StateListDrawable use the first
 * entry whose states all match the view, so the more specific state sets must come first.
 */
package com.mivira.framework.utils;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;

public class SelectorUtils {

   public static ColorStateList createColorStateList(
           final int normal,
           final int normalFocused,
           final int pressed,
           final int unable,
           final int defaultValue) {

      // colors[i] pairs with states[i]: selected and enabled maps to defaultValue, pressed and
      // enabled to pressed, and enabled alone to normal.
      final int[] colors = new int[]{
              defaultValue,
              pressed,
              normalFocused,
              normal,
              pressed,
              unable,
              normal
      };

      // The final empty set matches every state, so normal is the last-resort color.
      final int[][] states = new int[][]{
              {android.R.attr.state_selected, android.R.attr.state_enabled},
              {android.R.attr.state_pressed, android.R.attr.state_enabled},
              {android.R.attr.state_enabled, android.R.attr.state_focused},
              {android.R.attr.state_enabled},
              {android.R.attr.state_focused},
              {android.R.attr.state_window_focused},
              new int[]{}
      };

      return new ColorStateList(states, colors);
   }

   public static StateListDrawable createStateListDrawable(int normal, int pressed) {

      ColorDrawable normalDrawable = new ColorDrawable(normal);

      ColorDrawable pressedDrawable = new ColorDrawable(pressed);

      StateListDrawable bg = new StateListDrawable();

      // Added first, so a view that is selected and enabled shows the pressed color; any other
      // enabled state shows normal. A disabled view matches neither entry.
      bg.addState(new int[]{android.R.attr.state_selected, android.R.attr.state_enabled}, pressedDrawable);

      bg.addState(new int[]{android.R.attr.state_enabled}, normalDrawable);

      return bg;
   }
}
