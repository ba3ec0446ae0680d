/*
 * Holds shared constants for the editor: a version number, resource-key suffixes, resource paths
 * in slash form, label keys and file naming values. VERSION joins the three IDs as "3.0.0".
 * Classes that implement the interface also inherit LxConstants.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxConstants;

interface Constants extends LxConstants
{
  public static int VERSION_ID = 3;
  public static int REVISION_ID = 0;
  public static int RELEASE_ID = 0;

  public static String MESSAGE_SUFFIX = "Message";

  public static String IMAGE_SUFFIX = "Image";
  public static String POPUP_SUFFIX = "Popup";
  public static String ACTION_SUFFIX = "Action";
  public static String MNEMONIC_SUFFIX = "Mnemonic";

  public static String ACCEL_SUFFIX = "Accelerator";

  public static String BASE_PACKAGE = "com/gardaria/jloox/editor";
  public static String IMAGE_PATH = "com/gardaria/jloox/editor/images/";

  public static String CLOSE_STR = "closeLabel";
  public static String APPLY_STR = "applyLabel";
  public static String REAPPLY_STR = "reapplyLabel";
  public static String UPDATE_STR = "updateLabel";
  public static String RESET_STR = "resetLabel";

  public static String TITLE_STR = "title";

  public static String BASE = "JLooxMaker";
  public static String BLANK = null;
  public static String EXTENSION = "jlx";
  public static String VERSION = "" + VERSION_ID + "." + REVISION_ID + "." +
    RELEASE_ID;

} // end interface Constants
