package com.gardaria.jloox.layout;

/**
 * A constants file that contains file path names and constants.
 */
public interface LxLayoutConstants {
    /** Major Version Number for LxLayout */
    public static final int VERSION_ID = 3;
    /** Minor Version Number for LxLayout */
    public static final int REVISION_ID = 3;
    /** Release Number for LxLayout */
    public static final int RELEASE_ID = 0;
    /** Patch Number for LxLayout */
    public static final int PATCH_ID = 0;

    /** The suffix of the error message string */
    public static final String ERROR_SUFFIX = "Error";

    /**
    * The name of the layout package.
    * Used to get the images path and the resources path
    */
    public static final String BASE_PACKAGE = "com/gardaria/jloox/layout";

    /**
    * The path where the images are stored
    */
    public static final String IMAGE_BASE = BASE_PACKAGE+"/images/";

    /** The suffix string of the label of an action. */
    public static final String LABEL_SUFFIX = "Label";

    /** The suffix string of the tooltip of an action. */
    public static final String TIP_SUFFIX = "Tooltip";
    
    /** The suffix string of the title of an action. */
    public static final String TITLE_SUFFIX = "Title";
    
    /** The suffix of the text that appears for that action */
    public static final String UNDO_SUFFIX = "Undo";


    /** The <CODE>String</CODE> object that identifies the current version of LxLayout */
    public static final String VERSION =
    	"3.3.0";

    /** The <CODE>String</CODE> object that identifies the current full version of LxLayout */
    public static final String FULL_VERSION =
    	"3.3.0.0";

}
