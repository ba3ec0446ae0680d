/*
 * Paints a desktop pane over a fixed background picture. The two-argument constructor waits until
 * the picture has loaded, records its size and registers a resize listener. On each resize, that
 * listener renders the picture into a pane-sized buffer using the chosen layout, and
 * paintComponent copies the dirty region of that buffer onto the screen. With no picture, or
 * before the first resize, the buffer is null and only the standard desktop background is painted.
 */
package com.gardaria.jloox.editor;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.image.BufferedImage;

import javax.swing.JDesktopPane;

public class LxDesktopPane extends JDesktopPane {
  
  /**
   * Layout codes passed as the adaptation argument; any other value is drawn the same way as
   * IMAGE_CENTERED.
   */
  public final static int IMAGE_CENTERED = 0;
  public final static int IMAGE_STRETCHED = 1;
  public final static int IMAGE_TILED = 2;
  
  
  
  /**
   * This constructor creates an empty desktopPane (with no background image).
   *
   */
  public LxDesktopPane() {
    _originalBackgroundImage = null;
    _imageAdapt = IMAGE_CENTERED;
    _imageWidth = 0;
    _imageHeight = 0;
    _backgroundImage = null;
  }
  


  public LxDesktopPane(Image image, int adaptation) {
    this();
    
    if(image == null) {
      _imageWidth = 0;
      _imageHeight = 0;          
      _originalBackgroundImage = null;
      _backgroundImage = null;
      return;
    }    
    
    // Blocks until the picture is loaded, so getWidth and getHeight below report its real size
    // rather than -1. An interrupt is only printed, and construction goes on with whatever size is
    // known.
    MediaTracker tracker = new MediaTracker(this);
    tracker.addImage(image, 0);
    try {
      tracker.waitForAll();
    } catch (InterruptedException e1) {
      e1.printStackTrace();
    }
    
    _originalBackgroundImage = image;
    _imageHeight = image.getHeight(this);
    _imageWidth = image.getWidth(this);
    
    _imageAdapt = adaptation;
    
    addComponentListener(new ComponentAdapter() {
      public void componentResized(ComponentEvent event) {
        int panelWidth = event.getComponent().getWidth();
        int panelHeight = event.getComponent().getHeight();
        // A fresh opaque buffer the size of the pane is built on every resize and replaces the
        // previous one; areas the picture does not cover stay black.
        _backgroundImage = 
          new BufferedImage(panelWidth, panelHeight, BufferedImage.TYPE_INT_RGB);
               
        Graphics g = _backgroundImage.createGraphics();
        switch (_imageAdapt) {
          case IMAGE_CENTERED :
          {
            // Centering offsets: a 400x300 pane with a 100x50 picture draws it at (150, 125),
            // while a picture larger than the pane gets negative offsets and is cropped evenly on
            // each side.
            g.drawImage(_originalBackgroundImage, 
                        panelWidth / 2 - _imageWidth / 2,
                        panelHeight / 2 - _imageHeight / 2,
                        null);
            break;
          }
          case IMAGE_TILED :
          {
            // Tiles row by row from the top-left corner; the size check keeps the loops from never
            // advancing when the picture reports a zero size.
            for (int j = 0; _imageWidth > 0 && _imageHeight > 0 && j < panelHeight; j = j + _imageHeight) {
              for (int k = 0; k < panelWidth; k = k + _imageWidth) {
                g.drawImage(_originalBackgroundImage, k, j, _imageWidth, _imageHeight, null);
              }
            }
            break;
          }
          
          case IMAGE_STRETCHED :
          {
            g.drawImage(_originalBackgroundImage, 0, 0, panelWidth, panelHeight, null);
            break;
          }
          default :
          {
            g.drawImage(_originalBackgroundImage, 
                        panelWidth / 2 - _imageWidth / 2,
                        panelHeight / 2 - _imageHeight / 2,
                        null);          
            break;
          }
        }        
      }
    });
  }
  
  protected void paintComponent(Graphics g) {    
    super.paintComponent(g);
    
    if(_backgroundImage != null) {
      Rectangle bounds = g.getClipBounds();            
      // Copies only the clip rectangle, pixel for pixel at the same coordinates, so repainting a
      // small area does not redraw the whole buffer.
      g.drawImage(_backgroundImage, 
                  bounds.x, 
                  bounds.y, 
                  bounds.x + bounds.width, 
                  bounds.y + bounds.height, 

                  bounds.x, 
                  bounds.y, 
                  bounds.x + bounds.width, 
                  bounds.y + bounds.height, 
                  this);                           
    }
  }
    
  int _imageAdapt = IMAGE_CENTERED;
  int _imageWidth, _imageHeight;
  Image _originalBackgroundImage = null;
  BufferedImage _backgroundImage = null;
}
