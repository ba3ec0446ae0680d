package com.gardaria.jloox.editor;

import com.gardaria.jloox.Lx;
import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxComponent;

import java.awt.Color;
import java.awt.Image;
import java.awt.geom.RectangularShape;
import java.beans.PropertyVetoException;

import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;
import javax.swing.plaf.DesktopIconUI;

/**
 *
 * Un internal frame spécial Loox.
 *
 */
class LxInternalFrame extends JInternalFrame {

  /**
   * Constructs a new instance.
   */
  public LxInternalFrame() {
    super();
    initialize();
  }
  
  /**
   * Constructs a new instance.
   * @param title The String to display in the title bar.
   */
  public LxInternalFrame(String title) {
    super(title);
    initialize();
  }
  
  /**
   * Constructs a new instance.
   * @param title The String to display in the title bar.
   * @param resizable Indicates whether the internal frame is resizable. 
   */
  public LxInternalFrame(String title, boolean resizable) {
    super(title, resizable);
    initialize();
  }
  
  /**
   * Constructs a new instance.
   * @param title The String to display in the title bar.
   * @param resizable Indicates whether the internal frame is resizable.
   * @param closable Indicates whether the internal frame is closable. 
   */  
  public LxInternalFrame(String title, boolean resizable, boolean closable) {
    super(title, resizable, closable);
    initialize();
  }
  
  /**
   * Constructs a new instance.
   * @param title The string to display in the title bar.
   * @param resizable Indicates whether the internal frame is resizable.
   * @param closable Indicates whether the internal frame is closable.
   * @param maximizable Indicates whether the internal frame is maximizable. 
   */
  public LxInternalFrame(String title, boolean resizable, boolean closable, boolean maximizable) {
    super(title, resizable, closable, maximizable);
    initialize();
  }
  
  /**
   * Constructs a new instance.
   * @param title The String to display in the title bar.
   * @param resizable Indicates whether the internal frame is resizable.
   * @param closable Indicates whether the internal frame is closable.
   * @param maximizable Indicates whether the internal frame is maximizable.
   * @param iconifiable Indicates whether the internal frame is iconifiable. 
   */
  public LxInternalFrame(String title, boolean resizable, boolean closable, boolean maximizable, boolean iconifiable) {
    super(title, resizable, closable, maximizable, iconifiable);
    initialize();
  }   

  private void initialize() {
    // Every constructor installs this icon. LxDesktopIcon always uses LxBasicDesktopIconUI, which
    // setIcon casts to.
    this.desktopIcon = new LxDesktopIcon(this);
  }
  
  /**
   * Overrides the parent so that the desktop icon shows a thumbnail
   * of the graph with the frame title beneath.
   * 
   * @param value boolean If true, this JInternalFrame is iconified; otherwise it is
   * de-iconified
   */
  public void setIcon(boolean value) throws PropertyVetoException {    
    // Expects the first content-pane child to be a JLooxMaker. Any other child throws
    // ClassCastException, and an empty content pane throws because there is no index 0.
    JLooxMaker maker = (JLooxMaker)((JLooxMaker)getContentPane().getComponent(0)); 
    if (value) {
      if(maker != null) {
        LxAbstractGraph graph = maker.getGraph();
        
        // Trouve le nb de pixels inutilisés en haut et à gauche
        double widthLeft = 0, heightLeft = 0, widthRight = 0, heightRight = 0;        
         
        LxComponent[] components = graph.getComponents();
        // The left and top margins are the smallest component X and Y. With no components, both
        // stay 0.
        if(components.length > 0) {
          widthLeft = components[0].getX();
          heightLeft = components[0].getY();
        
          for(int i = 1; i < components.length; i++) {
            double currentWidthLeft = components[i].getX();
            double currentHeightLeft = components[i].getY();
            
            widthLeft = Math.min(widthLeft, currentWidthLeft);
            heightLeft = Math.min(heightLeft, currentHeightLeft);          
          }
        }
        
        RectangularShape bounds = graph.getBounds2D();
        
        // Removing the unused margin makes the thumbnail show only the area actually occupied.
        double width = bounds.getWidth() - widthLeft;
        double height = bounds.getHeight() - heightLeft;
        
        
        // calcul du facteur de scale        
        double scale = 1;
        double iconWidth = 150.0;
        double iconHeight = 75.0;
       
        // Fits the used area into 150x75 and keeps the aspect ratio. Example: 600x150 gives
        // min(0.25, 0.5) = 0.25, so the thumbnail is 150x37.
        scale = Math.min((iconWidth / width), (iconHeight / height)); 
         
       
        Image image = Lx.createImage(graph.getComponents(), (int)(width * scale), (int)(height * scale), Color.white, false);
             
        // The thumbnail is set only if an image was created. The label is always set to the frame
        // title.
        if(image != null) {
          ((LxBasicDesktopIconUI)getDesktopIcon().getUI()).setIcon(new ImageIcon(image));
        }        
      }      
      ((LxBasicDesktopIconUI)getDesktopIcon().getUI()).setLabel(getTitle());
    } else {
      if(maker != null) {
        maker.getGraph();
      }      
    }
    // The icon UI gets its thumbnail and label before super.setIcon, which swaps the frame for its
    // desktop icon.
    super.setIcon(value);
  }
  
  public static class LxDesktopIcon extends JInternalFrame.JDesktopIcon {  
    public LxDesktopIcon(JInternalFrame frame) {
      super(frame);
    }
    
    /**
     * Ignores the requested UI, so look-and-feel updates keep LxBasicDesktopIconUI, which setIcon
     * casts to.
     */
    public void setUI( DesktopIconUI newUI) {
      super.setUI(new LxBasicDesktopIconUI());
    }
  }
}
