/*
 * Applies a boolean shape operation (union, subtraction, intersection or exclusive or) between
 * selected graph objects and an object they overlap. processAction opens an LxAreaDlg bound to
 * this action; the flag setters pick the operation and processSelectedObjects runs it. For each
 * usable selected component, evaluateActiveObject stores it and its area, getToplevelPassiveObject
 * and evaluatePassiveObject choose and store the overlapped object, and process combines the two
 * areas. process then replaces the passive object with a new LxGeneralPath at the same stacking
 * index inside one undo edit. These steps share the _curr and _passiveObject fields, so they must
 * run in that order.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractAction;
import com.gardaria.jloox.LxAbstractCircle;
import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractLink;
import com.gardaria.jloox.LxAbstractRectangle;
import com.gardaria.jloox.LxAbstractStyle;
import com.gardaria.jloox.LxAbstractText;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxCustomShape;
import com.gardaria.jloox.LxElement;
import com.gardaria.jloox.LxGeneralPath;
import com.gardaria.jloox.LxPathElement;
import com.gardaria.jloox.LxText;
import com.gardaria.jloox.LxTextArea;

import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public final class LxLogicalAreaOperationAction extends LxAbstractAction implements Constants {

  public final static String AREA_ACTION = "logical-area-operation";

  
  //-------------------------------------------------------------------------------------------
  // Constructeur
  //-------------------------------------------------------------------------------------------
  public LxLogicalAreaOperationAction(LxAbstractGraph graph) {
    super(
    AREA_ACTION,
    "Logical Area Operation",
    "Logical Area Operation",
    "com/gardaria/jloox/editor/images/LxHoleAction.gif",
    true);
		
    _graph  = graph;
  }	   

  /**
   * The flags are independent and no setter clears the others; process honours only the first set
   * flag in the order fusion, subtraction, intersection, xor, so choosing another operation
   * requires turning fusion, which starts true, off.
   */
  public void setFusion(boolean value) {
    _fusion = value;
  }
  
  public void setSubstraction(boolean value) {
    _substraction = value;
  }
  
  public void setIntersection(boolean value) {
    _intersection = value;
  }
  
  public void setXor(boolean value) {
    _xor = value;
  }
  
  public LxAbstractGraph getGraph() {
    return _graph;
  }

  
  //-------------------------------------------------------------------------------------------
  // processSelectedObjects
  // Fonction "métier". On cherche parmi les objets sélectionnés dans le graph s'il y a 
  // pertinence à appliquer une opération booléenne parmi les 4 possibles (addition, 
  // soustraction, intersection, xor).
  //-------------------------------------------------------------------------------------------
  public void processSelectedObjects() {
    Object obj                   = null;
    Object[] selectedObjectArray = null;

    // A failure to read the selection ends the whole run without any change.
    try {
      selectedObjectArray = _graph.getSelectedObjects();
    } catch(Exception e) {
      return;
    }       
    
    // une fois l'objet actif déterminé, on cherche un objet passif
    for(int i = 0; i < selectedObjectArray.length; i++) {
      // Skips non-components, components not attached to a graph and those whose shape cannot be
      // obtained; any other component becomes the active object.
      if(selectedObjectArray[i] instanceof LxComponent) { 
        if(((LxComponent)selectedObjectArray[i]).getGraph() == null) continue;
        if(evaluateActiveObject((LxComponent)selectedObjectArray[i]) == false) continue;
      } else continue;


      // Recherche l'objet le plus haut qui intersecte l'objet sélectionné (passif)
      if(evaluatePassiveObject(getToplevelPassiveObject(_currActiveObject))) {
        // The operation is applied only when an overlapping object with a usable shape is found.
        process();
      }
      // The active object is moved to the top of the stack on every pass, whether or not an
      // operation took place.
      _graph.raise(_currActiveObject);
    }
  }
 

  //-------------------------------------------------------------------------------------------
  // getToplevelPassiveObject()
  //-------------------------------------------------------------------------------------------
  private LxComponent getToplevelPassiveObject(LxComponent object) {
    // The active object's bounding rectangle, not its exact outline, decides overlap; each later
    // intersecting component overwrites the previous match, so the one with the highest index in
    // getComponents wins, and null is returned when nothing overlaps.
    Rectangle2D bounds = object.getBounds2D();
    
    LxComponent[] components = _graph.getComponents();
    LxComponent topLevelObject = null;
    
    for(int i = 0; i < components.length; i++) { 
      // l'objet n'est pas choisi comme passif si c'est l'objet lui même
      // ou s'il n'intersecte pas l'objet mettant en oeuvre l'opération
      // (i.e. objet actif)
      if(     components[i] != object 
          &&  components[i].intersects(bounds) 
          ) {
        topLevelObject = components[i];
      }      
    }    
    return topLevelObject;
  }

  
  //-------------------------------------------------------------------------------------------
  // getShape()
  //-------------------------------------------------------------------------------------------
  private Shape getShape( LxComponent comp ) {
    // Returns the first entry of the component's shape array for the listed shape types, a text
    // outline for LxText, and null for anything else, which the evaluate methods treat as
    // unusable.
    Shape shape = null;
    if( comp instanceof LxPathElement ) {
      LxPathElement obj = (LxPathElement)comp;
      shape = obj.getShape()[0];
    } else if ( comp instanceof LxAbstractRectangle ) {
      LxAbstractRectangle obj = (LxAbstractRectangle)comp;
      shape = obj.getShape()[0];
    } else if ( comp instanceof LxAbstractCircle ) {
      LxAbstractCircle obj = (LxAbstractCircle)comp;
      shape = obj.getShape()[0];
    } else if ( comp instanceof LxGeneralPath ) {
      LxGeneralPath obj = (LxGeneralPath)comp;
      shape = obj.getShape()[0];
    } else if ( comp instanceof LxText ) {
      LxText obj = (LxText)comp;
      // A scratch MyText copies the text, font, scale and rotation, so its trajectory shape gives
      // the outline of the original text.
      MyText myText = new MyText();
      myText.setText(obj.getText());
      myText.setFont(obj.getFont());
      myText.setScaleX(obj.getScaleX());
      myText.setScaleY(obj.getScaleY());
      myText.setRotation(obj.getRotation());
      shape = myText.getTrajectoryShape();
    } else if ( comp instanceof LxCustomShape ) {
      LxCustomShape obj = (LxCustomShape)comp;
      shape = obj.getShape()[0];
    }
      
    return shape;
  }
  
  //-------------------------------------------------------------------------------------------
  // evaluateActiveObject()
  // Détermine un objet comme étant actif.
  //-------------------------------------------------------------------------------------------
  private boolean evaluateActiveObject(LxComponent comp) {
    if(comp == null) return false;
    
    Shape shape = getShape(comp);
    if(shape == null) return false;
    
    _currActiveObject     = comp;
    // The Area is a new working object that process later translates and combines.
    _currActiveObjectArea = new Area(shape);
    return true;
  }

  //-------------------------------------------------------------------------------------------
  // evaluatePassiveObject()
  // Détermine un objet comme étant l'objet sur lequel doit s'appliquer l'action
  //-------------------------------------------------------------------------------------------
  private boolean evaluatePassiveObject(LxComponent comp) {
    if (comp == null) return false;
    
    Shape shape = getShape(comp);
    if(shape == null) return false;
    
    _currPassiveObject     = comp;
    _currPassiveObjectArea = new Area(shape);
    
    // Name, style, user data and center are saved here so process can copy them onto the
    // replacement path; the casts require the passive component to be an LxElement.
    _passiveObjectName     = ((LxElement)_currPassiveObject).getName();
    _passiveObjectStyle    = ((LxElement)_currPassiveObject).getStyle();
    _passiveObjectUserData = ((LxElement)_currPassiveObject).getUserData(); 
    _passiveObjectCenter   = ((LxElement)_currPassiveObject).getCenter();
    
    return true;
  }
  
  /**
   * @see com.gardaria.jloox.LxAbstractAction#processAction(java.awt.event.ActionEvent)
   */
  public void processAction(ActionEvent e) {
    // The dialog is created once, against the graph's first view, and reused on later invocations.
    if (_dlg == null) {
      _dlg = new LxAreaDlg(_graph.getView(0), this);
    }
    _dlg.pack();
    _dlg.center();
    _dlg.show();
  }

  //-------------------------------------------------------------------------------------------
  // process
  //-------------------------------------------------------------------------------------------
  private boolean process() {
    // Returns false without touching the graph when either object or area is missing, or when
    // either object is a text area or a link.
    if(_currActiveObject == null || _currPassiveObject == null) return false;
    if(_currActiveObjectArea == null || _currPassiveObjectArea == null) return false;
    
    if( _currActiveObject instanceof LxTextArea
        || _currPassiveObject instanceof LxTextArea
        || _currActiveObject instanceof LxAbstractLink
        || _currPassiveObject instanceof LxAbstractLink) {
      // LxTextArea and LxAbstractLink are not supported
      return false;
    } 

    AffineTransform af = new AffineTransform();
    // Shifts the active area by the active center minus the passive center; with active center
    // (120, 80) and passive center (100, 50), the shift is (20, 30).
    af.translate( _currActiveObject.getCenterX() - _currPassiveObject.getCenterX(), 
          _currActiveObject.getCenterY() - _currPassiveObject.getCenterY() );
    _currActiveObjectArea.transform(af);
    
    if(_fusion) {
      _currPassiveObjectArea.add(_currActiveObjectArea);
    } else if(_substraction) {
      // on enleve l'objet passif de la vue si 
      // l'objet actif contient l'objet passif
      if(_currActiveObjectArea.contains(_currPassiveObjectArea.getBounds())) {
        _graph.remove(_currPassiveObject);
        return true;
      } else {
        _currPassiveObjectArea.subtract(_currActiveObjectArea);
      }
    } else if(_intersection) {
      _currPassiveObjectArea.intersect(_currActiveObjectArea);
    } else if(_xor) {
      _currPassiveObjectArea.exclusiveOr(_currActiveObjectArea);
    }
    
    PathIterator pathIterator = (PathIterator) _currPassiveObjectArea.getPathIterator(null);
    int windingRule = -1;
    double[] coords = new double[6];
    
    _newPassiveObject = new LxGeneralPath();    
    
    // Copies the combined area segment by segment into a new LxGeneralPath: a move starts a new
    // subpath, lines and curves pass their end and control points, and a close marks the path as
    // closed. An empty result gives a path with no segments.
    while (!pathIterator.isDone()) {
      switch(pathIterator.currentSegment(coords)) {

        case PathIterator.SEG_MOVETO:
          _newPassiveObject.addPath(coords[0], coords[1], true);
          break;
          
        case PathIterator.SEG_LINETO:
          _newPassiveObject.addPath(coords[0], coords[1], false);     
          break;
          
        case PathIterator.SEG_QUADTO:
          _newPassiveObject.addPath(coords[0], coords[1], coords[2], coords[3]);        
          break;
          
        case PathIterator.SEG_CUBICTO:
          _newPassiveObject.addPath(coords[0], coords[1], coords[2], coords[3], coords[4], coords[5]);        
          break;
          
        case PathIterator.SEG_CLOSE:
          _newPassiveObject.setClosed(true);
          break;

        // The five cases above cover every segment type PathIterator defines, so this branch is
        // not reached with a standard iterator.
        default:
          System.out.println("Oh no! What am I doing here?");
          break;
      }       
      pathIterator.next();
    }

    _newPassiveObject.setName(_passiveObjectName);
    _newPassiveObject.setStyle(_passiveObjectStyle);    
    _newPassiveObject.setUserData(_passiveObjectUserData);
    
    // Moves the new path by the saved passive center, the same point the active area was measured
    // from in the translation above.
    _newPassiveObject.setCenter(
        _newPassiveObject.getCenterX() + _passiveObjectCenter.getX(), 
        _newPassiveObject.getCenterY() + _passiveObjectCenter.getY());
    
    // The index is read before removal so the new path takes the old object's stacking place, and
    // the remove and add form a single "AreaAction" undo step.
    final int passiveIndex = _graph.getComponentIndex(_currPassiveObject);
    _graph.startUndoEdit("AreaAction");
    _graph.remove(_currPassiveObject);    
    _graph.add(_newPassiveObject, passiveIndex);
    _graph.finishUndoEdit();
    
    return true;
  }
  
  
  /**
   * Lets getShape call getTrajectoryShape on a separate text object built from an LxText's
   * settings.
   */
  static private class MyText extends LxAbstractText {
   
    public Shape getTrajectoryShape() {
      return super.getTrajectoryShape();
    }
    
  }

  private LxComponent _currActiveObject     = null;
  private Area        _currActiveObjectArea = null;
  
  private LxComponent _currPassiveObject     = null;
  /**
   * Holds the path built by the last completed process call; it is package-visible, unlike the
   * other working fields.
   */
  LxGeneralPath       _newPassiveObject      = null;
  private Area        _currPassiveObjectArea = null;
  private LxAbstractGraph _graph             = null;
  
  // Stuff for new passive object creation        
  private LxAbstractStyle _passiveObjectStyle = null;
  private String          _passiveObjectName  = null;
  private Object          _passiveObjectUserData = null;
  private Point2D         _passiveObjectCenter = null;
  
  private LxAreaDlg _dlg = null;
  
  /**
   * Union is the default operation.
   */
  private boolean _fusion       = true;
  private boolean _substraction = false;
  private boolean _intersection = false;
  private boolean _xor          = false;

}
