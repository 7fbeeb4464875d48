/*
 * Groups attribute ids into one array per view type, with int constants giving each attribute's
 * position in its array; code reading styled attributes requests them with the array and reads
 * each value by its constant.
 */
package com.garreno.ntc;

public final class R$styleable
{
  /**
   * Each index constant below must match this array's order; CircleFlowIndicator_radius is 2, so
   * it selects the third id.
   */
  public static final int[] CircleFlowIndicator = { 2130771974, 2130771975, 2130771976, 2130771977, 2130771978, 2130771979, 2130771980, 2130771981, 2130771982 };
  public static final int CircleFlowIndicator_activeColor = 0;
  public static final int CircleFlowIndicator_activeRadius = 8;
  public static final int CircleFlowIndicator_activeType = 6;
  public static final int CircleFlowIndicator_centered = 3;
  public static final int CircleFlowIndicator_circleSeparation = 7;
  public static final int CircleFlowIndicator_fadeOut = 4;
  public static final int CircleFlowIndicator_inactiveColor = 1;
  public static final int CircleFlowIndicator_inactiveType = 5;
  public static final int CircleFlowIndicator_radius = 2;
  /**
   * Indices 0 to 4 each select one of these five ids.
   */
  public static final int[] RecyclableImageView = { 2130771968, 2130771969, 2130771970, 2130771971, 2130771972 };
  public static final int RecyclableImageView_hide_delay = 3;
  public static final int RecyclableImageView_recycle_src = 0;
  public static final int RecyclableImageView_show_anim = 4;
  public static final int RecyclableImageView_show_delay = 2;
  public static final int RecyclableImageView_tag_name = 1;
  /**
   * Single-entry array, so ViewFlow_sidebuffer can only be 0.
   */
  public static final int[] ViewFlow = { 2130771973 };
  public static final int ViewFlow_sidebuffer = 0;
}
