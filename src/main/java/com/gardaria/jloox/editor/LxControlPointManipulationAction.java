package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractAction;
import com.gardaria.jloox.LxAbstractCircle;
import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractRectangle;
import com.gardaria.jloox.LxAbstractStyle;
import com.gardaria.jloox.LxAbstractText;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxElement;
import com.gardaria.jloox.LxGeneralPath;
import com.gardaria.jloox.LxNonVectorial;
import com.gardaria.jloox.LxPathElement;
import com.gardaria.jloox.LxText;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/** The class LxControlPointManipulationAction extends LxAbstractAction and handles the "Control Point Manipulation"-Button
 *	in the GUI of the Graph Editor. When activated, a click on the selected element inserts a node
 *	on the clicked segment or deletes the node at the clicked position. */
public final class LxControlPointManipulationAction extends LxAbstractAction implements Constants
{
	/** the name of the action */
	public final static String HANDLE_PLACER_ACTION = "control-point-manipulation";

	/** decides if a polyline is selected */
	boolean _selectPolyline = false;

	/** the x and y coordinate where the user has clicked */
	double _clickX = -1, _clickY = -1;

	/** the selected polyline */
	private LxComponent _polyline = null;

	/** the current polyline */
	private PathIterator _currPolyline = null;

	/** the new polyline  */
	private LxGeneralPath _newPolyline = null;

	/** the growing path of the selected polyline */
	private GeneralPath _growingPath = new GeneralPath();

	/** the style of the current polyline */	
	private LxAbstractStyle _polylineStyle = null;

	/** the user data of the current polyline */	
	private Object _polylineUserData = null;

	/** the center of the current polyline */	
	private Point2D _polylineCenter = null;

	/** the graph of the current action */
	LxAbstractGraph _graph = null;

	/**
	 *	Creates a new HandlePlacerAction. As name the <i>HANDLE_PLACER_ACTION</i>-String
	 *	is passed to the constructor of the parent class.
	 * 	Finally the mouseListener is registered at the first view of the graph.
	 *
	 *	@param	graph:	the graph for the actions
	 */ 
	public LxControlPointManipulationAction(LxAbstractGraph graph)
	{
		super(HANDLE_PLACER_ACTION, "Control Point Manipulation",
			  "Control Point Manipulation", "com/gardaria/jloox/editor/images/LxHandlePlacerAction.gif", true);
		// Field initializers, including _mouseListener, have already run after super(), so the
		// listener registered below is not null. Only view 0 receives clicks.
		_graph = graph;

		((Component) _graph.getView(0)).addMouseListener(_mouseListener);	 
	}

	/**
	 *	Returns the graph of the current action.
	 *	@return	LxAbstractGraph:	the graph
	 *
	 */
	public LxAbstractGraph getGraph()
	{
		return _graph;
	}

	/**
	 *	Reads the path of the passed component and returns true if a path could be obtained.
	 * 
	 *	@return	boolean:	true	if a path of the component is found
	 *	@return	boolean:	false	if no path is found
	 */ 
	final boolean evaluatePolyline(LxComponent polyline)
	{
		if(polyline == null)
			return false;

		Shape currShape = getShape(polyline);
		if(currShape == null)
			return false;

		_currPolyline = currShape.getPathIterator(null);

		// Style, user data and center are captured here so buildGeneralPath can copy them onto the
		// replacement.
		if(polyline instanceof LxElement)
		{
			_polylineStyle = ((LxElement) polyline).getStyle();
			_polylineUserData = ((LxElement) polyline).getUserData();
			_polylineCenter = ((LxElement) polyline).getCenter();
		}

		_polyline = polyline;
		return (_currPolyline != null);
	}

	/**
	 *	Returns the Shape of the passed LxComponent.
	 *	Path elements, rectangles, circles, general paths and texts are supported;
	 *	for all other components null is returned.
	 *
	 *	@param	LxComponent:	the component which has to be transformed to a Shape
	 * 	@return	Shape:			the Shape of the LxComponent
	 */
	private Shape getShape(LxComponent comp)
	{
		if(comp instanceof LxPathElement){
			// Only the first shape returned by the component is used.
			return ((LxPathElement) comp).getShape()[0];
		}
		else if(comp instanceof LxAbstractRectangle){
			return ((LxAbstractRectangle) comp).getShape()[0];
		}
		else if(comp instanceof LxAbstractCircle){
			return ((LxAbstractCircle) comp).getShape()[0];
		}
		else if(comp instanceof LxGeneralPath){
			return ((LxGeneralPath) comp).getShape()[0];
		}
		else if(comp instanceof LxText){

			LxAbstractText text = (LxText)comp;
			MyText dynText = new MyText();

			// Text is copied onto a fresh MyText with its font, scale and rotation so its
			// trajectory outline can be read as a Shape.
			dynText.setText(text.getText());
			dynText.setFont(text.getFont());
			dynText.setScaleX(text.getScaleX());
			dynText.setScaleY(text.getScaleY());
			((LxNonVectorial) dynText).setRotation(text.getRotation());

			return dynText.getTrajectoryShape();
		}

		return null;
	}

	/**
	 *	MouseListener receives the mouseEvents in the graph and 
	 *	retrieves the coordinates of mouseClick events.
	 *	The mouseListener only reacts after processAction() has been called.
	 */
	private MouseListener _mouseListener = new MouseAdapter() {

		public void mouseClicked(MouseEvent event){
			if(_selectPolyline){
				double zoom = _graph.getView(0).getZoomFactor();

				// Screen pixels are divided by the zoom to get graph coordinates. At zoom 2, a
				// click at x=200 gives 100.
				_clickX = event.getX() / zoom;
				_clickY = event.getY() / zoom;

				LxComponent selItem = _graph.getSelectedObject(0);
				
				if(evaluatePolyline(selItem))
				{
					process();
					_selectPolyline = false;

					((Component) _graph.getView(0)).setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				}
			
				// The mode is left after any click, whether or not a path was found, so each
				// activation handles one click.
				_selectPolyline = false;
				((Component) _graph.getView(0)).setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}
		}
	};

	/**
	 *	Implements the abstract method processAction() from class LxAbstractAction.
	 *	It shows a crosshair cursor and waits for the next click in the graph. 
	 *	
	 *	@param event: the ActionEvent
	 */	
	public void processAction(ActionEvent event)
	{
		((Component) _graph.getView(0)).setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
		_selectPolyline = true;
	}

	/**
	 *	Inserts or deletes a node at the clicked position and replaces the
	 *	selected component by the resulting general path.
	 *
	 *	@return	boolean:	true	if the component was replaced
	 *	@return	boolean:	false	otherwise
	 */ 
	final boolean process()
	{
		// Guard-Clause
		if(_currPolyline == null)
			return false;		

		// inserts or deletes the nodes in _currPolyline
		if(!insertDeleteNodes())
			return false;

		// build the General Path if a user has manipulated the selected polyline
		LxComponent addedComponent = buildGeneralPath(); 
		if(addedComponent == null)
			return false;

		// replace the old component within one undo step
		_graph.startUndoEdit("HandlePlacerAction");
			
			// remove the old component
			_graph.remove(_polyline);

			// add the new component
			_graph.add(addedComponent);
	
		// Removal and addition form a single undo step, so one undo restores the original
		// component.
		_graph.finishUndoEdit();

		addedComponent.setSelected(true);
		// _growingPath accumulates segments, so it must be fresh before the next edit or old
		// segments would be carried into the next path.
		resetVariables();

		return true;
	}

	/**
	 *	Resets all used variables to initial status
	 */
	private void resetVariables()
	{
		_selectPolyline = false;
		
		_clickX = -1.0; _clickY = -1.0;
		_polyline = null;
		_currPolyline = null;
		_newPolyline = null;
		// A new, empty GeneralPath is needed because insertDeleteNodes appends to this one.
		_growingPath = new GeneralPath();
		_polylineStyle = null;
		_polylineUserData = null;
		_polylineCenter = null;
	}


	interface Marker{ }


	/**
	 * Text element that makes the trajectory shape of a text accessible.
	 */
	private class MyText extends LxAbstractText
	{
		public Shape getTrajectoryShape() {
			return super.getTrajectoryShape();
		}
	}

	/**
	 *	Manipulates the passed PathIterator "currPolyline" of the selected polyline by a user.
	 *	It adds a new handle on the line segment if a mousepoint is near a line segment of
	 *	the selected line. It removes a handle if a handle is near a mouse point.
	 */
	private boolean insertDeleteNodes()
	{
		// Guard-Clause
		if(_currPolyline == null)
			return false;

		// The click is moved into the path's coordinate space, which this code treats as relative
		// to the component's center. Path points and the click can then be compared directly.
		float offsetX = (float)(_clickX - _polyline.getCenterX());
		float offsetY = (float)(_clickY - _polyline.getCenterY());

		// This is a 5x5 hit box centered on the click, so nodes and segments within 2.5 units in x
		// and y count as hit.
		Rectangle2D.Double nearClick = new Rectangle2D.Double (offsetX - 2.5, offsetY - 2.5, 5.0, 5.0);
		Point2D currPoint = null;
		float[] moveTo = new float[6];
		int cmdType = -1;  

  		float xOfFirstPoint = -1;
  		float yOfFirstPoint = -1;	
		float lastX = -1;
  		float lastY = -1;
		
		boolean notFirstElem = false;

		while(!_currPolyline.isDone())
		{
			cmdType = _currPolyline.currentSegment(moveTo);

			// The first segment's x and y are kept as the target for the closing edge.
			if(!notFirstElem) // go into it only once
			{
				xOfFirstPoint = moveTo[0];
				yOfFirstPoint = moveTo[1];
				notFirstElem = true;
			}

			switch(cmdType)
			{
				case PathIterator.SEG_MOVETO:
					currPoint = _growingPath.getCurrentPoint();
					// The first moveTo is always emitted, even when it lies in the hit box, so the
					// rebuilt path always has a starting point.
					if(currPoint == null)
					{
						_growingPath.moveTo(moveTo[0],moveTo[1]);
						break;
					}

					lastX = (float) currPoint.getX();
					lastY = (float) currPoint.getY();

					if(nearClick.contains(moveTo[0], moveTo[1])){	// delete Node							
					}
					else{
						_growingPath.moveTo(moveTo[0],moveTo[1]);
					}
					break;
				case PathIterator.SEG_LINETO:
					currPoint = _growingPath.getCurrentPoint();
					// If nothing has been emitted yet, the segment is dropped because it has no
					// start point to draw from.
					if(currPoint == null) // in case where the first command is a moveTo
						break;

					lastX = (float) currPoint.getX();
					lastY = (float) currPoint.getY();

					if(nearClick.contains(moveTo[0], moveTo[1]))
					{	// delete Node 
					}
					else
					{
						// A click on the segment inserts the click point as a new node, followed
						// by the original end point.
						if(nearClick.intersectsLine(lastX, lastY, moveTo[0], moveTo[1]))	// insert Node
						{
							_growingPath.lineTo(offsetX, offsetY);
							_growingPath.lineTo(moveTo[0], moveTo[1]);
						}
						else
							_growingPath.lineTo(moveTo[0],moveTo[1]);
					}
					break;
				case PathIterator.SEG_QUADTO:

					currPoint = _growingPath.getCurrentPoint();
					if(currPoint == null) // in case where the first command is a moveTo
						break;

					lastX = (float) currPoint.getX();
					lastY = (float) currPoint.getY();

					// A hit on the control point turns the curve into a straight line to its end
					// point. A hit on the end point drops the whole segment.
					if(nearClick.contains(moveTo[0], moveTo[1]))
					{	// delete Node 
						_growingPath.lineTo(moveTo[2], moveTo[3]);
					}
					else if(nearClick.contains(moveTo[2], moveTo[3]))
					{ 	// delete Node 
					}
					else
					{
						float[] coordsOfQuad = {lastX, lastY, moveTo[0], moveTo[1], moveTo[2], moveTo[3]};
						double variableT = getVariableOnQuadraticBezier(coordsOfQuad, nearClick);

						if(variableT == -1) // if the "clickX" and "clickY" is not on the quadCurve
							_growingPath.quadTo(moveTo[0],moveTo[1],moveTo[2],moveTo[3]);
						else // if the user has clicked on the Quadratic Bezier Curve
						{
							splitQuadraticBezier(coordsOfQuad, variableT);
						}
					}
					break;
				case PathIterator.SEG_CUBICTO:
					currPoint = _growingPath.getCurrentPoint();
					if(currPoint == null) // in case where the first command is a moveTo
						break;

					lastX = (float) currPoint.getX();
					lastY = (float) currPoint.getY();

					// A hit on one control point turns the cubic into a quad through the other
					// control point. A hit on the end point drops the whole segment.
					if(nearClick.contains(moveTo[0], moveTo[1]))
					{	// delete Node
						_growingPath.quadTo(moveTo[2], moveTo[3], moveTo[4], moveTo[5]);
					}
					else if(nearClick.contains(moveTo[2], moveTo[3]))
					{	// delete Node 
						_growingPath.quadTo(moveTo[0], moveTo[1], moveTo[4], moveTo[5]);
					}
					else if(nearClick.contains(moveTo[4], moveTo[5]))
					{	// delete Node 
					}
					else
					{
						float[] coordsOfCubic = {lastX, lastY, moveTo[0], moveTo[1], moveTo[2], moveTo[3], moveTo[4], moveTo[5]};
						double variableT = getVariableOnCubicBezier(coordsOfCubic, nearClick);

						if(variableT == -1) // if the "clickX" and "clickY" is not on the cubicCurve
							_growingPath.curveTo(moveTo[0],moveTo[1],moveTo[2],moveTo[3],moveTo[4],moveTo[5]);
						else // if the user has clicked on the CubicCurve
						{
							splitCubicBezier(coordsOfCubic, variableT);
						}
					}
					break;
				case PathIterator.SEG_CLOSE:
					currPoint = _growingPath.getCurrentPoint();
					if(currPoint == null)
						break;

					lastX = (float) currPoint.getX();
					lastY = (float) currPoint.getY();

					// SEG_CLOSE writes no coordinates, so moveTo still holds the previous
					// segment's values here.
					if(nearClick.contains(moveTo[0], moveTo[1]))
					{	//delete last Node on LinePath
						_growingPath.closePath();
					}
					else
					{
						// The closing edge runs from the current point back to the first point
						// that was recorded, so a click on it inserts the click point before
						// closing.
						if(nearClick.intersectsLine(lastX, lastY, xOfFirstPoint, yOfFirstPoint)) // insert Node to LinePath
						{
							_growingPath.lineTo(offsetX, offsetY);
							_growingPath.closePath();
						}
						else{
							_growingPath.closePath();
						}
						
					}
					break;
				// An unknown segment type aborts the edit. The caller then makes no replacement.
				default:
					System.out.println("Oh no! What am I doing here?");
					return false;
			}
			_currPolyline.next();
		}
		// Later steps read the edited path through this iterator.
		_currPolyline = _growingPath.getPathIterator(null);
		return true;
	}

	/**
	 *	Calculates the value of the variable t on the Cubic Bezier Curve.
	 *	If the user has clicked on the cubic Bezier Curve the method returns the variable t and
	 * 	otherwise if the user hasn't clicked on the curve return -1.
	 *	@param points:	the 8 Points p1(x,y), p2(x,y), p3(x,y), and p4(x,y) of the Cubic Bezier Curve
	 *	@rect:	the rectangle around the X and Y coordinate 
	 *	@return	double:	the value of the variable t (0 <= t <= 1)
	 *	@return	double:	-1 if the X and Y coordinate is not on the Cubic Bezier Curve
	 */
	private double getVariableOnCubicBezier(float[] points, Rectangle2D rect)
	{
		float p1x = points[0];
		float p1y = points[1];
		float p2x = points[2];
		float p2y = points[3];
		float p3x = points[4];
		float p3y = points[5];
		float p4x = points[6];
		float p4y = points[7];

		float a1x = 3.0f * (p2x - p1x);
		float a2x = 3.0f * (p3x - p2x) - a1x;
		float a3x = p4x - p1x - a1x - a2x;

		float a1y = 3.0f * (p2y - p1y);
		float a2y = 3.0f * (p3y - p2y) - a1y;
		float a3y = p4y - p1y - a1y - a2y;

		double actVariable = 0.0, returnVariable = 0.0;
		double stepSize = 0.0001;

		// Sampling in steps of 0.0001 (about 10001 points) returns the smallest t that falls
		// inside the 5x5 box, not the nearest one.
		for(actVariable = 0.0; actVariable <= 1; actVariable += stepSize)
		{
			// This is the cubic in power form: x(t) = a3x t^3 + a2x t^2 + a1x t + p1x. For
			// (0,0),(10,0),(20,0),(30,0): a1x=30, a2x=0, a3x=0, so x=30t. A click box spanning x
			// 12.5..17.5 first matches at t of about 0.417.
			double actX =  Math.pow(actVariable, 3) * a3x + Math.pow(actVariable, 2) * a2x + a1x * actVariable + p1x;
			double actY =  Math.pow(actVariable, 3) * a3y + Math.pow(actVariable, 2) * a2y + a1y * actVariable + p1y;
			if(rect.contains(actX, actY))
			{
				returnVariable = actVariable;
				return returnVariable;
			}
		}
		return -1;
	}

	/**
	 *	Divides the Cubic Bezier Curve of the selected line in two Cubic Bezier Curves with a insert-node.
	 *	This method uses the point calculation of the DeCasteljau Algorithm and makes a lowCurve
	 *	(points from the DeCasteljau Algorithm on the left) and a highCurve (points from the
	 *	DeCasteljau Algorithm on the right).
	 *	After creating the lowCurve and highCurve the new Cubic Bezier Curves are added
	 *	to the _growingPath.
	 */
	private void splitCubicBezier(float[] points, double variableT){

		Point2D[] pointsOfCubic = new Point2D[points.length / 2];
		Point2D high1 = null, high2 = null, low1 = null, low2 = null, lowAndHigh = null;
		double x = -1 , y = - 1;

		for(int p = 0, i = 0; i < pointsOfCubic.length; i++, p += 2){
			pointsOfCubic[i] = new Point2D.Float(points[p], points[p+1]);
		}

		// De Casteljau in place: each pass overwrites index i with a blend of i and i+1. This is
		// only correct because i rises, so i+1 is still the previous pass's value when it is read.
		// The cubic's intermediate points are picked up as they appear: pass 1 gives low1 (i=0)
		// and high2 (i=2), pass 2 gives low2 (i=0) and high1 (i=1), and pass 3 gives the split
		// point. For t=0.5 on (0,0),(10,0),(20,0),(30,0), low1=(5,0), low2=(10,0), split=(15,0),
		// high1=(20,0), high2=(25,0).
		for(int iter = 1; iter < pointsOfCubic.length; iter++)
		{
			for(int i = 0; i < pointsOfCubic.length - iter; i++)
			{
				x = pointsOfCubic[i].getX()   * (1 - variableT) + pointsOfCubic[i+1].getX()   * variableT ; 		
				y = pointsOfCubic[i].getY() * (1 - variableT)  + pointsOfCubic[i+1].getY() * variableT ; 

				pointsOfCubic[i] = new Point2D.Float((float)x, (float)y);
				
				if(iter == 1 && i == 0)
					low1 = pointsOfCubic[i];
				else if(iter == 1 && i == 2)
					high2 = pointsOfCubic[i];
				else if(iter == 2 && i == 0)
					low2 = pointsOfCubic[i];
				else if(iter == 2 && i == 1)
					high1 = pointsOfCubic[i];
				else if(iter == 3 && i == 0)
					lowAndHigh = pointsOfCubic[i]; 
			}
		}
		
		// add the new two Cubic Bezier Curves to the growingPath 
			_growingPath.curveTo((float)low1.getX() , (float)low1.getY(), (float)low2.getX(),  (float)low2.getY(), (float)lowAndHigh.getX(), (float)lowAndHigh.getY());
			_growingPath.curveTo((float)high1.getX(), (float)high1.getY(), (float)high2.getX(), (float)high2.getY(), points[6], points[7]);
	}

	/**
	 *	Calculates the value of the variable t on the Quadratic Bezier Curve.
	 *	If the user has clicked on the quadratic Bezier Curve the method returns the variable t and
	 * 	otherwise if the user hasn't clicked on the curve return -1.
	 *
	 *	@param points:	the 6 Points p1(x,y), p2(x,y), and p3(x,y) of the QuadraticBezier Curve
	 *	@rect:	the rectangle around the X and Y coordinate 
	 *	@return	double:	the value of the variable t (0 <= t <= 1)
	 *	@return	double:	-1 if the X and Y coordinate is not on the QuadraticBezier Curve
	 */
	private double getVariableOnQuadraticBezier(float[] points, Rectangle2D rect)
	{
		float p1x = points[0];
		float p1y = points[1];
		float p2x = points[2];
		float p2y = points[3];
		float p3x = points[4];
		float p3y = points[5];

		float a1x = 2.0f * (p2x - p1x);
		float a2x = p3x - 2.0f * p2x + p1x;

		float a1y = 2.0f * (p2y - p1y);
		float a2y = p3y - 2.0f * p2y + p1y;

		double actVariable = 0.0, returnVariable = 0.0;
		double stepSize = 0.0001;

		for(actVariable = 0.0; actVariable <= 1; actVariable += stepSize)
		{
			// This is the quadratic in power form: x(t) = a2x t^2 + a1x t + p1x. For
			// (0,0),(10,0),(20,0): a1x=20 and a2x=0, so x=20t.
			double actX =  a2x * Math.pow(actVariable, 2) + a1x * actVariable + p1x;
			double actY =  a2y * Math.pow(actVariable, 2) + a1y * actVariable + p1y;
			if(rect.contains(actX, actY))
			{
				returnVariable = actVariable;
				return returnVariable;
			}
		}
		return -1;
	}

	/**
	 *	Divides the Quadratic Bezier Curve of the selected line in two Quadratic Bezier Curves with a insert-node.
	 *	This method uses the point calculation of the DeCasteljau Algorithm and makes a lowCurve
	 *	(points from the DeCasteljau Algorithm on the left) and a highCurve (points from the
	 *	DeCasteljau Algorithm on the right).
	 *	After creating the lowCurve and highCurve the new Quadratic Bezier Curves are added
	 *	to the _growingPath.
	 */
	private void splitQuadraticBezier(float[] points, double variableT)
	{

		Point2D[] pointsOfQuad = new Point2D[points.length / 2];
		Point2D high1 = null, high2 = null, low = null;
		double x = -1 , y = - 1;

		for(int p = 0, i = 0; i < pointsOfQuad.length; i++, p += 2){
			pointsOfQuad[i] = new Point2D.Float(points[p], points[p+1]);
		}

		// The same in-place De Casteljau for a quadratic. low is the first blend of the first and
		// second points, high2 is the blend of the second and third, and high1 is the split point
		// itself. high1 therefore ends the first quad and starts the second.
		for(int iter = 1; iter < pointsOfQuad.length; iter++)
		{
			for(int i = 0; i < pointsOfQuad.length - iter; i++)
			{
				x = pointsOfQuad[i].getX()   * (1 - variableT) + pointsOfQuad[i+1].getX()   * variableT ; 		
				y = pointsOfQuad[i].getY() * (1 - variableT)  + pointsOfQuad[i+1].getY() * variableT ; 

				pointsOfQuad[i] = new Point2D.Float((float)x, (float)y);
				
				if(iter == 1 && i == 0)
					low = pointsOfQuad[i];
				else if(iter == 1 && i == 1)
					high2 = pointsOfQuad[i];
				else if(iter == 2 && i == 0)
					high1 = pointsOfQuad[i];
			}
		}

		// add the new two Quadratic Bezier Curves to the growingPath
		_growingPath.quadTo((float)low.getX(), (float)low.getY(), (float)high1.getX(), (float)high1.getY());
		_growingPath.quadTo((float)high2.getX(), (float)high2.getY(), points[4], points[5]);
	}


	/**
	 * 	Builds a new LxGeneralPath
	 * 	from the manipulated "currPolyline" when a user manipulates deletes or inserts nodes into a polyline.
	 * 
	 * 	@return	the new polyline after manipulating the selected polyline
	 * 	@see PathIterator
	 */
	private LxGeneralPath buildGeneralPath()
	{
		// Guard-Clause
		if(_currPolyline == null)
			return null;

		double[] moveTo = new double[6];
		int cmdType = -1; 
		
		_newPolyline = new LxGeneralPath();
		
		while(!_currPolyline.isDone())
		{
			cmdType = _currPolyline.currentSegment(moveTo);
			switch(cmdType)
			{
				// Each segment becomes an addPath call. The boolean distinguishes moveTo (true)
				// from lineTo (false).
				case PathIterator.SEG_MOVETO:
					((LxPathElement) _newPolyline).addPath(moveTo[0],moveTo[1], true);
					break;
				case PathIterator.SEG_LINETO:
					((LxPathElement) _newPolyline).addPath(moveTo[0],moveTo[1], false);
					break;
				case PathIterator.SEG_QUADTO:
					((LxPathElement) _newPolyline).addPath(moveTo[0],moveTo[1] ,moveTo[2],moveTo[3]);
					break;
				case PathIterator.SEG_CUBICTO:
					((LxPathElement) _newPolyline).addPath(moveTo[0],moveTo[1],moveTo[2],moveTo[3],moveTo[4],moveTo[5]);
					break;
				// The closing segment is recorded as a flag on the path.
				case PathIterator.SEG_CLOSE:
					((LxPathElement) _newPolyline).setClosed(true);
					break;
				default:
					System.out.println("Oh no! What am I doing here?");
					break;
			}
			_currPolyline.next();
		}
		((LxElement) _newPolyline).setStyle(_polylineStyle);
		((LxComponent) _newPolyline).setUserData(_polylineUserData);
		// The nodes are relative to the old center, so the new path's own center is moved by it
		// and the remaining nodes stay where they were.
		((LxComponent) _newPolyline).setCenter(_polylineCenter.getX() + ((LxComponent) _newPolyline).getCenterX(),
											   _polylineCenter.getY() + ((LxComponent) _newPolyline).getCenterY());
		
		return _newPolyline;
	}
}
