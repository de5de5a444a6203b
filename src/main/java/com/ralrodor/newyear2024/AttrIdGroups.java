/*
 * Holds five public constant arrays of integer identifiers, each grouped as a fixed set;
 * pagerAttrs has seventeen consecutive values and indicatorAttrs just one.
 */
package com.ralrodor.newyear2024;

public final class AttrIdGroups {
   public static final int[] pagerAttrs = new int[]{2130968894, 2130968895, 2130968896, 2130968897, 2130968898, 2130968899, 2130968900, 2130968901, 2130968902, 2130968903, 2130968904, 2130968905, 2130968906, 2130968907, 2130968908, 2130968909, 2130968910};
   public static final int[] indicatorAttrs = new int[]{2130968931};
   public static final int[] groupAttrsA = new int[]{2130968638, 2130969050, 2130969055, 2130969369, 2130969586, 2130969606};
   /**
    * Eighteen consecutive values, each one greater than the last.
    */
   public static final int[] groupAttrsB = new int[]{2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969310, 2130969311, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316};
   public static final int[] groupAttrsC = new int[]{2130968674, 2130968675, 2130968694};
}
