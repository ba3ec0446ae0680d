package com.gardaria.jloox.layout;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractRectangle;
import com.gardaria.jloox.LxAbstractView;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxContainer;
import com.gardaria.jloox.LxElement;
import com.gardaria.jloox.LxLayoutEvent;
import com.gardaria.jloox.LxLayoutListener;
import com.gardaria.jloox.LxLayoutManager;
import com.gardaria.jloox.LxSaveUtils;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * <code>LxDeclutterLayout</code> implements a layout algorithm that removes
 * component overlaps by moving the components apart from each other, keeping
 * a configurable padding between them.<p>
 *
 * The positions for all zoom levels are precalculated once; a layout run then
 * only applies the positions matching the current zoom factor of the graph's
 * views (or a fixed reference zoom factor). Optionally, arrows from the
 * original to the current positions of the components are drawn.
 *
 * @see LxLayoutManager
 */
public class LxDeclutterLayout extends LxLayoutManager {

   private
   static final String ACTION="declutter-settings-dialog";

   /**
    * Property key for the dialog title.
    */
   private
   static final String DIALOG_TITLE="declutter-settings-dialogTitle";

   /**
    * Property key for the dialog object padding label.
    */
   private
   static final String DIALOG_PADDING_LABEL="declutter-settings-dialogPaddingLabel";

   /**
    * Property key for the dialog arrow line thickness label.
    */
   private
   static final String DIALOG_LINE_THICKNESS_LABEL="declutter-settings-dialogLineThicknessLabel";

   /**
    * Property key for the dialog draw arrows label.
    */
   private
   static final String DIALOG_DRAW_ARROWS_LABEL="declutter-settings-dialogDrawArrowsLabel";

   /**
    * Property key for the dialog non zoomable arrows label.
    */
   private
   static final String DIALOG_ZOOM_ARROWS_LABEL="declutter-settings-dialogZoomArrowsLabel";

   /**
    * Scratch objects shared by all instances, reset before each use in postpaint.
    */
   private
   static final transient Line2D.Double connection=
      new Line2D.Double(0,0,1,1);
   private
   static final transient AffineTransform transform=
      new AffineTransform();
   private
   static final transient Shape FILLED_ARROW;

   static {
      // Arrow head with its tip at the origin, pointing along +y: the base is 8 wide and lies 6
      // behind the tip.
      final GeneralPath filledArrow=new GeneralPath(GeneralPath.WIND_EVEN_ODD);

      filledArrow.moveTo(0,0);
      filledArrow.lineTo(4,-6);
      filledArrow.lineTo(-4,-6);
      filledArrow.closePath();
      FILLED_ARROW=filledArrow;
   }

   private
   final transient Hashtable originalPositions=new Hashtable();

   private
   final transient LxLayoutListener selfListener=
      new LxLayoutListener() {
         public
         void componentAdded(final LxLayoutEvent e) {
            // Adding or removing a component invalidates the stages. The centre at insertion
            // becomes the original position.
            preCalculationDirty=true;
            final LxComponent component=e.getComponent();
            originalPositions.put(component,component.getCenter());
         }

         public
         void componentRemoved(final LxLayoutEvent e) {
            preCalculationDirty=true;
            final LxComponent component=e.getComponent();
            // A removed component is put back at its original position.
            component.setCenter((Point2D)originalPositions.get(component));
            originalPositions.remove(component);
         }

         public
         void componentRestacked(final LxLayoutEvent e) {}
      };

   private
   transient double[][] centerX=null;

   private
   transient double[][] centerY=null;

   private
   transient double[] componentHeight=null;

   private
   transient double[] componentWidth=null;

   private
   transient LxComponent[] components=null;

   private
   transient double[][] deltaX=null;

   private
   transient double[][] deltaY=null;

   private
   transient double[] zoomFactors=null;

   private
   transient boolean preCalculationDirty=true;

   /**
    * Zoom and stage applied by the last performLayout. preCalculate and postpaint rebuild the
    * applied positions from them.
    */
   private
   transient double lastRunZoom=1.0;
   private
   transient int lastRunIndex=0;

   private
   transient int zoomFactorCount=0;

   private
   boolean drawArrows=false;

   private
   boolean nonZoomableArrows=true;

   private
   double gap=0.0;

   /**
    * 0 means follow the highest view zoom; a positive value overrides it.
    */
   private
   double referenceZoomFactor=0.0;

   private
   float arrowLineThickness=1f;

   static
   Class layoutClass;

   /**
    * Creates a new, empty declutter layout.
    */
   public
   LxDeclutterLayout() {
      addLayoutListener(selfListener);
   }

   /**
    * Creates a new layout associated with <var>container</var>.
    *
    * @param container    The container whose elements shall be laid out.
    */
   public
   LxDeclutterLayout(final LxContainer container) {
      super(container);
      addLayoutListener(selfListener);
   }

   /**
    * Creates a new layout in <var>area</var>.
    *
    * @param area         The area in which the layout shall take place.
    */
   public
   LxDeclutterLayout(final Rectangle2D area) {
      super(area);
      addLayoutListener(selfListener);
   }

   /**
    * Creates a new layout associated with <var>container</var> and located
    * in <var>area</var>.
    *
    * @param container    The container whose elements shall be laid out.
    * @param area         The area in which the layout shall take place.
    */
   public
   LxDeclutterLayout(final LxContainer container, final Rectangle2D area) {
      super(container,area);
      addLayoutListener(selfListener);
   }

   /**
    * Constructs a new layout agent of the appropriate type and gives control
    * over it to the user for interactive creation by spawning a user interface
    * tool for it. This is a convenience method that simply invokes {@link
    * LxAbstractRectangle#createInteractively(Class,LxAbstractView)
    * LxAbstractRectangle.createInteractively()}.
    *
    * @param view         The view the creation tool will be attached to.
    *
    * @see LxAbstractRectangle#createInteractively(Class,LxAbstractView)
    */
   public
   static
   void createInteractively(final LxAbstractView view) {
      // The class is looked up once and cached in layoutClass.
      LxAbstractRectangle.createInteractively(layoutClass==null?
                          (layoutClass=loadClass("com.gardaria.jloox.layout.LxDeclutterLayout")):
                          layoutClass,
                          view);
   }

   /**
    * Defines the arrow line thickness. This is the line thickness used for
    * drawing arrows.
    *
    * @param n            The new arrow line thickness.
    *
    * @see #getArrowLineThickness()
    */
   public
   void setArrowLineThickness(final float n) {
      if (arrowLineThickness==n) return;
      arrowLineThickness=n;
      fireVisualChanged();
   }

   /**
    * Retrieves the arrow line thickness. This is the one line thickness used
    * for drawing arrows.<p>
    *
    * <b>Note:</b> The actual arrow line thickness used while drawing arrows
    *              also depends on whether the arrows are set to be zoomable
    *              or not (see {@link #setNonZoomableArrows
    *              setNonZoomableArrows()}).
    *
    * @return The current arrow line thickness.
    *
    * @see #setArrowLineThickness(float)
    * @see #getNonZoomableArrows()
    */
   public
   float getArrowLineThickness() {
      return arrowLineThickness;
   }

   /**
    * Enables/disables the drawing of arrows between initial and current
    * position.
    *
    * @param b            <code>true</code> to enable arrow drawing,
    *                     <code>false</code> to disable it.
    *
    * @see #getDrawArrows()
    */
   public
   void setDrawArrows(final boolean b) {
      if (drawArrows==b) return;
      drawArrows=b;
      fireVisualChanged();
   }

   /**
    * Retrieves the state of arrow drawing.
    *
    * @return <code>true</code> if drawing is enabled, <code>false</code>
    *         otherwise.
    *
    * @see #setDrawArrows(boolean)
    */
   public
   boolean getDrawArrows() {
      return drawArrows;
   }

   /**
    * Enables/disables the zooming of arrow line thickness.
    *
    * @param b            <code>true</code> to enable non-zooming,
    *                     <code>false</code> to disable it.
    *
    * @see #getNonZoomableArrows()
    */
   public
   void setNonZoomableArrows(final boolean b) {
      if (nonZoomableArrows==b) return;
      nonZoomableArrows=b;
      // The change is only visible while arrows are drawn.
      if (drawArrows) fireVisualChanged();
   }

   /**
    * Retrieves the state of arrow zooming. This indicates whether the arrow
    * line thickness shall be zoomed by the same overall zoom factor as the
    * current view.
    *
    * @return <code>false</code> if zoom is enabled, <code>true</code>
    *         otherwise.
    *
    * @see #setNonZoomableArrows(boolean)
    */
   public
   boolean getNonZoomableArrows() {
      return nonZoomableArrows;
   }

   /**
    * Defines the object padding. This is the minimum space that will be
    * maintained between objects when the layout terminates.
    *
    * @param gap          The new minimum distance between objects once the
    *                     layout is completed.
    *
    * @see #getObjectPadding()
    */
   public
   void setObjectPadding(final double gap) {
      if (this.gap==gap) return;
      this.gap=gap;
      // Padding shifts every collision zoom; preCalculate rebuilds the stages on each run and
      // keeps the original positions.
   }

   /**
    * Retrieves the object padding. This is the minimum distance between
    * objects this layout will guarantee.
    *
    * @return The current object padding distance.
    *
    * @see #setObjectPadding(double)
    */ 
    public
    double getObjectPadding() {
       return gap;
    }

    /**
     * Removes any reference zoom factor currently set, so that this layout
     * tracks the highest zoom factor of the views of the graph. This is the
     * default behaviour.
     *
     * @see #useReferenceZoomFactor(double)
     */
    public
    void dontUseReferenceZoomFactor() {
       referenceZoomFactor=0;
    }

    /**
     * Precalculates the layout data. Forces the layout manager to do all
     * time-consuming calculations before any layout is actually carried out.
     *
     * @see #performLayout()
     */
    public
    void preCalculate() {

       // check whether we can recycle earlier results
      if (preCalculationDirty) components=null;
      // Results are recycled only while no component was added or removed, so components[] still
      // matches getComponents() in order. A component whose centre differs from the position the
      // last run applied (center+delta/lastZoom at lastRunIndex) was moved since then, and that
      // centre becomes its new original.
      if (components!=null) {
         final double[] oldCenterX =centerX[lastRunIndex];
         final double[] oldCenterY =centerY[lastRunIndex];
         final double[] oldDeltaX  =deltaX[lastRunIndex];
         final double[] oldDeltaY  =deltaY[lastRunIndex];
         final int componentCount=getComponentCount();
         final double invLastZoom=1/lastRunZoom;

         for (int i=0;i<componentCount;i++) {
            final LxComponent comp=components[i];
            if (comp.getCenterX()!=oldCenterX[i]+invLastZoom*oldDeltaX[i] ||
                comp.getCenterY()!=oldCenterY[i]+invLastZoom*oldDeltaY[i])
               originalPositions.put(comp,comp.getCenter());
         }

      } else {
         // Without usable results, every current centre becomes the original position.
         final LxComponent[] components=getComponents();
         for (int i=0;i<getComponentCount();i++) {
            final LxComponent comp=components[i];
            originalPositions.put(comp,comp.getCenter());
         }
      }

      // Clusters of components are merged step by step, in order of
      // decreasing zoom factor at which they collide. For every step the
      // centres and displacements are stored, so that the position at a zoom
      // factor z is center+delta/z.

      final int componentCount=getComponentCount();
      if (componentCount==0) return;
      // Index 0 holds the start and each step fills the next index, so up to 2n stages are stored.
      // The loop stops at index t-1 at the latest.
      final int t=componentCount<<1;
      // Arrays are reallocated only when the component count changed. Stage rows are reused as
      // well, see centerX[cnt]==null below.
      if (components==null || componentCount!=components.length) {
         centerX        =new double[t][];
         centerY        =new double[t][];
         deltaX         =new double[t][];
         deltaY         =new double[t][];
         zoomFactors    =new double[t];
         componentWidth =new double[componentCount];
         componentHeight=new double[componentCount];
      }
      components=getComponents();

      // 1) Build arrays of actual component centres and half-sides

      final double[][] dzoom         =new double[componentCount][componentCount];
      final boolean [] hasChanged    =new boolean [componentCount];
      final int     [] cluster       =new int     [componentCount];
      final double  [] clusterCenterX=new double  [componentCount];
      final double  [] clusterCenterY=new double  [componentCount];
      final double  [] comp_weight   =new double  [componentCount];
      final boolean [] preserveY     =new boolean [componentCount];
      final boolean [] preserveX     =new boolean [componentCount];

      centerX[0]=new double [componentCount];
      centerY[0]=new double [componentCount];
      deltaX[0]=new double [componentCount];
      deltaY[0]=new double [componentCount];

      final double  [] centerX0=centerX [0];
      final double  [] centerY0=centerY [0];

      for (int i=componentCount-1;i>=0;i--) {
         final LxComponent comp=components[i];
         final Point2D p=(Point2D)originalPositions.get(comp);
         final double x=p.getX();
         final double y=p.getY();
         // The stroke width is added so that half-sizes cover the drawn outline.
         final double lineThickness=comp instanceof LxElement?((LxElement)comp).getLineThickness():0;
         // Every component starts as its own cluster, named by its index. hasChanged set to true
         // forces every pair to be computed in the first pass.
         cluster[i]=i;
         componentWidth[i]=0.5*(comp.getWidth()+lineThickness);
         componentHeight[i]=0.5*(comp.getHeight()+lineThickness);
         clusterCenterX[i]=x;
         clusterCenterY[i]=y;
         comp_weight[i]=getComponentWeight(comp);
         centerX0[i] =x;
         centerY0[i] =y;
         hasChanged[i]=true;
      }

      // 2) Merge colliding clusters in order of decreasing zoom factor

      zoomFactorCount=1;
      int cnt=0;
      int who2;
      int who1;
      // Starts at the largest zoom, where zoomInv is near 0 and every position equals its centre.
      // Each pass finds the largest collision zoom below the current one. The loop ends when no
      // event is left (localMax stays -1) or the stage rows run out.
      double zoom=Double.MAX_VALUE;
      double localMax;
      while (cnt<t-1 && zoom>0) {

         final double[] prevCenterX=centerX[cnt];
         final double[] prevCenterY=centerY[cnt];
         final double[] prevDeltaX=deltaX[cnt];
         final double[] prevDeltaY=deltaY[cnt];

         final double zoomInv=1/zoom;
         localMax=-1;
         // -3 means no event. -1 and -2 mark the left and top limits, with who2 the component that
         // hits them.
         who1=-3;
         who2=-3;
         for (int i=0;i<componentCount;i++) {
            // An interrupted layout thread returns before preCalculationDirty is cleared, and
            // performLayout then calls reset().
            if (Thread.currentThread()==_layoutThread && !_layoutThread.isGoing()) return;
            final double _centerX=prevCenterX[i];
            final double _centerY=prevCenterY[i];
            final double _deltaX=prevDeltaX[i];
            final double _deltaY=prevDeltaY[i];
            final double compWidth=componentWidth[i]+gap;
            final double compHeight=componentHeight[i]+gap;
            final int clusterI=cluster[i];
            final boolean changedC=hasChanged[i];
            final double posI =_centerX+zoomInv*_deltaX;
            final double posIY=_centerY+zoomInv*_deltaY;

            // case 1: outside left limit
            if (!preserveX[clusterI]) {
               // Solves z*centerX+deltaX = compWidth for z, the zoom at which this cluster's left
               // edge, padding included, reaches x=0. In these formulas a centre scales with z,
               // while a delta and a half-size do not. Only a positive result counts as an event.
               // Once preserveX is set, the cluster is pinned and this case is skipped.
               double now_zoom=(compWidth-_deltaX)/_centerX;
               if (now_zoom>0 && now_zoom>localMax) {
                  localMax=now_zoom;
                  who1=-1;
                  who2=i;
               }
            }

            // case 2: outside top limit
            if (!preserveY[clusterI]) {
               // Same as the left limit, on the y axis: the zoom at which the top edge plus
               // padding reaches y=0.
               double now_zoom=(compHeight-_deltaY)/_centerY;
               if (now_zoom>0 && now_zoom>localMax) {
                  localMax=now_zoom;
                  who1=-2;
                  who2=i;
               }
            }

            for (int j=0;j<i;j++) {
               int clusterJ=cluster[j];
               if (clusterI==clusterJ) continue;
               double zoomCluster=-1;

               // - helps avoid recalculation of unchanged couples
               if (!changedC && !hasChanged[j]) {
                  // A cached value stays valid only while neither cluster moved in the previous
                  // step.
                  zoomCluster=dzoom[i][j];
               } else {
                  final double _centerJ=prevCenterX[j];
                  final double _centerJY=prevCenterY[j];
                  final double _deltaJ=prevDeltaX[j];
                  final double _deltaJY=prevDeltaY[j];
                  final double compWidthJ=componentWidth[j]+gap;
                  final double compHeightJ=componentHeight[j]+gap;
                  final double posJ =_centerJ+zoomInv*_deltaJ;
                  final double posJY =_centerJY+zoomInv*_deltaJY;
                  boolean col_X,col_Y;

                  // compute Delta zoom to make two cluster X'es collide
                  double deltaZoom;
                  if (_centerX==_centerJ) {
                     deltaZoom=zoom;
                     col_X=_deltaX+compWidth>=_deltaJ-compWidthJ &&
                           _deltaJ+compWidthJ>=_deltaX-compWidth;
                  } else {
                     if (posI<posJ) {
                        // i lies left of j, so the x ranges touch when z*(cJ-cI) equals
                        // (dI+wI)-(dJ-wJ), w being the padded half-widths. col_X tells whether
                        // they already overlap at the current zoom.
                        deltaZoom=(_deltaX-_deltaJ+compWidth+compWidthJ)/(_centerJ-_centerX);
                        col_X=_centerJ-_centerX<=zoomInv*(_deltaX+compWidth-_deltaJ+compWidthJ);
                     } else if (posJ<posI) {
                        deltaZoom=(_deltaJ-_deltaX+compWidthJ+compWidth)/(_centerX-_centerJ);
                        col_X=_centerX-_centerJ<=zoomInv*(_deltaJ+compWidthJ-_deltaX+compWidth);
                     } else {
                        deltaZoom=zoom;
                        col_X=true;
                     }
                  }

                  // compute Delta zoom to make two cluster Y'es collide
                  double deltaZoomY;
                  if (_centerY==_centerJY) {
                     deltaZoomY=zoom;
                     col_Y=_deltaY+compHeight>=_deltaJY-compHeightJ &&
                           _deltaJY+compHeightJ>=_deltaY-compHeight;
                  } else {
                     if (posIY<posJY) {
                        deltaZoomY=(_deltaY-_deltaJY+compHeight+compHeightJ)/(_centerJY-_centerY);
                        col_Y=_centerJY-_centerY<=zoomInv*(_deltaY+compHeight-_deltaJY+compHeightJ);
                     } else if (posJY<posIY) {
                        deltaZoomY=(_deltaJY-_deltaY+compHeightJ+compHeight)/(_centerY-_centerJY);
                        col_Y=_centerY-_centerJY<=zoomInv*(_deltaJY+compHeightJ-_deltaY+compHeight);
                     } else {
                        deltaZoomY=zoom;
                        col_Y=true;
                     }
                  }

                  // - use previous value if it is still feasible (deals also
                  //   with conflict previous value and current)
                  if (col_X) {
                     if (col_Y) { // previous collision was feasible
                        zoomCluster=zoom;
                     } else {
                        if (deltaZoomY>0 && deltaZoomY<=zoom)
                           if (!(deltaZoom>deltaZoomY && deltaZoom<zoom))
                              zoomCluster=deltaZoomY;
                     }
                  } else {
                     if (col_Y) { // previous collision was feasible
                        if (deltaZoom>0 && deltaZoom<=zoom)
                           if (!(deltaZoomY>deltaZoom && deltaZoomY<zoom))
                              zoomCluster=deltaZoom;
                     } else {
                        if (deltaZoom>0 && deltaZoom<=zoom && deltaZoomY>0 && deltaZoomY<=zoom)
                           zoomCluster=Math.min(deltaZoom,deltaZoomY);
                     }
                  }
                  // zoomCluster is the zoom at which both axes overlap, meaning the rectangles
                  // collide. If both axes already overlap, it is the current zoom. If only one
                  // axis overlaps, it is the other axis' zoom. Otherwise it is the smaller of the
                  // two, since both overlap only below both values. A value of -1 means no
                  // collision at or below the current zoom.
                  dzoom[i][j]=zoomCluster;
               }
               // The largest collision zoom is the next event as zoom decreases.
               if (zoomCluster>localMax) {
                  localMax=zoomCluster;
                  who1=i;
                  who2=j;
               }
            }
         }

         if (localMax>0) {
            // zoomFactors[k] is the zoom at which stage k turns into stage k+1, so the values
            // decrease with k.
            zoomFactors[cnt]=localMax;
            cnt++;
            zoomFactorCount=cnt;

            // compute new position
            if (centerX[cnt]==null) {
               centerX[cnt]=new double[componentCount];
               centerY[cnt]=new double[componentCount];
               deltaX[cnt]=new double[componentCount];
               deltaY[cnt]=new double[componentCount];
            }
            final double[] nextCenterX=centerX[cnt];
            final double[] nextCenterY=centerY[cnt];
            final double[] nextDeltaX=deltaX[cnt];
            final double[] nextDeltaY=deltaY[cnt];

            if (who1>=0) {
               final int  clusterA=cluster[who1];
               final int  clusterB=cluster[who2];
               final boolean preserveCY=preserveY[clusterA] || preserveY[clusterB];
               final boolean preserveCX=preserveX[clusterA] || preserveX[clusterB];
               double wA=comp_weight[clusterA];
               double wB=comp_weight[clusterB];
               final double totInv=1/(wA+wB);
               // The merged centre is the weight-averaged centre of both clusters, the weight
               // being the area by default. An axis pinned by either cluster stays at 0.
               final double centerCX=preserveCX?0:totInv*(clusterCenterX[clusterA]*wA+clusterCenterX[clusterB]*wB);
               final double centerCY=preserveCY?0:totInv*(clusterCenterY[clusterA]*wA+clusterCenterY[clusterB]*wB);

               // prepare for next cycle
               preserveX[clusterA]=preserveCX;
               preserveY[clusterA]=preserveCY;
               clusterCenterX[clusterA]=centerCX;
               clusterCenterY[clusterA]=centerCY;
               comp_weight[clusterA]=wA+wB;

               final int clA=clusterA;
               for (int i=0;i<componentCount;i++) {
                  // Members of clusterB are relabelled before the test below, so they get the
                  // merged centre in this same pass.
                  if (cluster[i]==clusterB)
                     cluster[i]=clusterA;
                  if (cluster[i]==clA) {
                     nextCenterX[i]=centerCX;
                     nextCenterY[i]=centerCY;
                     // Keeps positions continuous at the merge: at z=localMax,
                     // z*newCenter+nextDelta equals z*prevCenter+prevDelta. For example,
                     // prevCenter 10, prevDelta 0, new centre 6 and localMax 2 give nextDelta 8,
                     // and 6+8/2 = 10 is the unchanged position at zoom 2. Below that zoom the
                     // cluster moves as one about its new centre.
                     nextDeltaX[i]=(prevCenterX[i]-centerCX)*localMax+prevDeltaX[i];
                     nextDeltaY[i]=(prevCenterY[i]-centerCY)*localMax+prevDeltaY[i];
                     hasChanged[i]=true;
                  } else {
                     nextCenterX[i]      =prevCenterX[i];
                     nextCenterY[i]      =prevCenterY[i];
                     nextDeltaX[i]      =prevDeltaX[i];
                     nextDeltaY[i]      =prevDeltaY[i];
                     hasChanged[i]=false;
                  }
               }

            // maximum limit on X
            } else if (who1==-1) {
               final int clA=cluster[who2];
               preserveX[clA]=true;
               for (int i=0;i<componentCount;i++) {
                  if (cluster[i]==clA) {
                     nextCenterX[i]=0;
                     // Pinning sets the centre to 0 and lets the delta absorb prevCenter*localMax.
                     // The position stays continuous at localMax, and from then on this coordinate
                     // is delta/z.
                     nextDeltaX[i]=prevCenterX[i]*localMax+prevDeltaX[i];
                     hasChanged[i]=true;
                  } else {
                     nextCenterX[i]=prevCenterX[i];
                     nextDeltaX[i]=prevDeltaX[i];
                     hasChanged[i]=false;
                  }
                  nextCenterY[i]=prevCenterY[i];
                  nextDeltaY[i]=prevDeltaY[i];
               }

            // maximum limit on Y
            } else if (who1==-2) {
               final int clA=cluster[who2];
               preserveY[clA]=true;
               for (int i=0;i<componentCount;i++) {
                  if (cluster[i]==clA) {
                     nextCenterY[i]=0;
                     nextDeltaY[i]=prevCenterY[i]*localMax+prevDeltaY[i];
                     hasChanged[i]=true;
                  } else {
                     nextCenterY[i]=prevCenterY[i];
                     nextDeltaY[i]=prevDeltaY[i];
                     hasChanged[i]=false;
                  }
                  nextCenterX[i]      =prevCenterX[i];
                  nextDeltaX[i]      =prevDeltaX[i];
               }
            }
         }

         zoom=localMax;
      }

      preCalculationDirty=false;
   }

   public
   void readFromJLX(final InputStream in,
                    final String pkgName)
   throws IOException {
      super.readFromJLX(in,pkgName);
      gap=LxSaveUtils.readDouble(in);
      referenceZoomFactor=LxSaveUtils.readDouble(in);

      // Field order must match saveAsJLX: gap, reference zoom, then drawArrows and
      // nonZoomableArrows. arrowLineThickness is not part of this record.
      final boolean[] bools=LxSaveUtils.readBooleanArray(in,2);
      drawArrows=bools[0];
      nonZoomableArrows=bools[1];

      LxSaveUtils.readEndOfPart(in);
   }

   public
   void reset() {
      // Makes the next preCalculate rebuild all stages and take the current centres as originals.
      preCalculationDirty=true;
   }

   public
   void saveAsJLX(final OutputStream out)
   throws IOException {
      super.saveAsJLX(out);
      final boolean[] bools=new boolean[] {drawArrows,nonZoomableArrows};
      LxSaveUtils.writeDouble(out,gap);
      LxSaveUtils.writeDouble(out,referenceZoomFactor);
      LxSaveUtils.writeBooleanArray(out,bools);
      LxSaveUtils.writeEndOfPart(out);
   }

   /**
    * Defines a reference zoom factor, which the layout uses instead of the
    * zoom factors of the graph's views. Negative values are treated as 0,
    * which disables the reference zoom factor.
    *
    * @param ref          The reference zoom factor to use.
    *
    * @see #dontUseReferenceZoomFactor()
    */
   public
   void useReferenceZoomFactor(final double ref) {
      referenceZoomFactor=Math.max(0,ref);
   }

   /**
    * Sets how strongly a cluster's centre pulls the merged centre. With area as the weight, larger
    * clusters move less.
    */
   protected
   double getComponentWeight(final LxComponent component) {
      return component.getWidth()*component.getHeight();
   }

   protected
   LxLayoutManager.SettingsDialog createSettingsDialog() {
      final SettingsDialog settings=super.createSettingsDialog();
      settings.setTitle(Resources.get(DIALOG_TITLE,"Declutter layout settings"));

      final JPanel panel=new JPanel();
      panel.setBorder(SettingsDialog.stdHalfBorder);
      final JLabel paddingLabel=new JLabel(Resources.get(DIALOG_PADDING_LABEL,"Object padding"));
      final JLabel thicknessLabel=new JLabel(Resources.get(DIALOG_LINE_THICKNESS_LABEL,"Arrow line thickness"));
      final SettingsDialog.JDoubleField paddingField=settings.new JDoubleField(gap);
      final SettingsDialog.JDoubleField thicknessField=settings.new JDoubleField(arrowLineThickness);
      final JCheckBox arrowsBox=new JCheckBox(Resources.get(DIALOG_DRAW_ARROWS_LABEL,"Draw arrows"),drawArrows);
      final JCheckBox zoomArrowsBox=new JCheckBox(Resources.get(DIALOG_ZOOM_ARROWS_LABEL,"Non zoomable arrows"),nonZoomableArrows);
      final GridBagLayout dialogLayout=new GridBagLayout();
      final GridBagConstraints gbc=new GridBagConstraints();

      panel.setLayout(dialogLayout);
      panel.setBorder(SettingsDialog.stdHalfBorder);

      gbc.weighty=1;
      gbc.weightx=1;
      gbc.insets=SettingsDialog.stdInsets;

      gbc.gridwidth=1;
      gbc.anchor=GridBagConstraints.EAST;
      dialogLayout.setConstraints(paddingLabel,gbc);
      panel.add(paddingLabel);
      gbc.gridwidth=GridBagConstraints.REMAINDER;
      gbc.anchor=GridBagConstraints.WEST;
      dialogLayout.setConstraints(paddingField,gbc);
      panel.add(paddingField);

      gbc.gridwidth=1;
      gbc.anchor=GridBagConstraints.EAST;
      dialogLayout.setConstraints(thicknessLabel,gbc);
      panel.add(thicknessLabel);
      gbc.gridwidth=GridBagConstraints.REMAINDER;
      gbc.anchor=GridBagConstraints.WEST;
      dialogLayout.setConstraints(thicknessField,gbc);
      panel.add(thicknessField);

      dialogLayout.setConstraints(arrowsBox,gbc);
      panel.add(arrowsBox);

      dialogLayout.setConstraints(zoomArrowsBox,gbc);
      panel.add(zoomArrowsBox);

      final JPanel mainPanel=settings.getMainPanel();
      mainPanel.add(Box.createVerticalGlue());
      mainPanel.add(panel);
      mainPanel.add(Box.createVerticalGlue());

      settings.addApplyListener(
         new ActionListener() {
            public
            void actionPerformed(final ActionEvent e) {

               // commit each value as long as the values read so far are valid
               final double paddingVal=paddingField.getValue();
               // A NaN value ends the apply. Values committed before it stay, and the check boxes
               // are applied only when both numbers were accepted.
               if (Double.isNaN(paddingVal)) return;
               setObjectPadding(paddingVal);

               final double thickness=thicknessField.getValue();
               if (Double.isNaN(thickness)) return;
               setArrowLineThickness((float)thickness);
               setDrawArrows(arrowsBox.isSelected());
               setNonZoomableArrows(zoomArrowsBox.isSelected());
            }
         }
      );

      settings.pack();
      return settings;
   }

   protected
   int performLayout() {
      final int componentCount=getComponentCount();
      boolean rearranged;
      // Components whose centres lie within 0.05 of a group's first component are nudged by up to
      // 2 units per axis at random. This repeats until no centres coincide, because the pairwise
      // formulas need distinct centres to find a direction. The first component of each group
      // stays put, so results can differ between runs.
      do {
         final ArrayList clusters=new ArrayList();
         for (int i=0;i<componentCount;i++) {
            final LxComponent comp=getComponent(i);
            final Rectangle2D bounds=comp.getBounds();
            final Point2D.Double center=new Point2D.Double(bounds.getCenterX(),
                                                           bounds.getCenterY());
            // check whether we find an existing cluster to add to
            boolean found=false;
            final Iterator it=clusters.iterator();
            while (it.hasNext() && !found) {
               final List cluster=(List)it.next();
               final LxComponent first=(LxComponent)cluster.get(0);
               final Rectangle2D refBounds=first.getBounds();
               final Point2D.Double refCenter=new Point2D.Double(refBounds.getCenterX(),
                                                                 refBounds.getCenterY());
               if (refCenter.distance(center)<0.05) {
                  cluster.add(comp);
                  found=true;
               }
            }
            if (!found) { // add as stand-alone cluster
               final List newCluster=new LinkedList();
               newCluster.add(comp);
               clusters.add(newCluster);
            }
         }

         // rearrange clusters by actually moving slightly the elements in the
         // cluster
         rearranged=false;
         for (Iterator it=clusters.iterator();it.hasNext();) {
            final List cluster=(List)it.next();
            if (cluster.size()>1) {
               rearranged=true;
               final Iterator eleIt=cluster.iterator();
               eleIt.next(); // discard
               while (eleIt.hasNext()) {
                  final LxComponent comp=(LxComponent)eleIt.next();
                  comp.setLocation(comp.getX()+4*(Math.random()-0.5),
                                   comp.getY()+4*(Math.random()-0.5));
               }
            }
         }
      } while (rearranged);

      // If results are recycled, the nudges above count as moves and become new originals.
      preCalculate();

      if (Thread.currentThread()==_layoutThread && !_layoutThread.isGoing()) {
         reset();
         return LAYOUT_INTERRUPTED;
      }

      /// PHASE TWO
      /// calculations over, now apply layout to components in the wanted
      /// area

      // get and precalculate coordinates
      if (components==null) return 0;
      if (componentCount==0) return 0;

      final LxAbstractGraph graph=components[0].getGraph();
      double maxZoom=-Double.MAX_VALUE;
      if (referenceZoomFactor>0) {
         maxZoom=referenceZoomFactor;
      } else {
         // Without a reference zoom and without views there is no zoom to lay out for, so this
         // returns 1 without moving anything.
         if (graph==null || graph.getViewCount()==0) return 1;
         for (int i=graph.getViewCount()-1;i>=0;i--)
            maxZoom=Math.max(maxZoom,graph.getView(i).getZoomFactor());
      }

      final double zoomInv=1/maxZoom;
      // Picks the stage reached after all collisions at zooms of at least maxZoom. With
      // zoomFactors {5,3,1} and maxZoom 2, the result is stage 2; with maxZoom 10 it is stage 0,
      // the original positions.
      int maxIndex=zoomFactorCount-1;
      while (maxIndex>=0 && zoomFactors[maxIndex]<maxZoom) maxIndex--;
      maxIndex++;

      final double[] centerX=this.centerX[maxIndex];
      final double[] centerY=this.centerY[maxIndex];
      final double[] deltaX=this.deltaX[maxIndex];
      final double[] deltaY=this.deltaY[maxIndex];

      // run
      Runnable runnable=
         new Runnable() {
            public
            void run() {
               preLayoutProcess();

               // calculate new positions
               if (drawArrows) {
                  double minX=Double.MAX_VALUE;
                  double maxX=-Double.MAX_VALUE;
                  double minY=minX;
                  double maxY=maxX;
                  for (int i=0;i<componentCount;i++) {
                     final double newX=centerX[i]+zoomInv*deltaX[i];
                     final double newY=centerY[i]+zoomInv*deltaY[i];
                     final double compWidth=componentWidth[i]*zoomInv;
                     final double compHeight=componentHeight[i]*zoomInv;
                     if (newX-compWidth<minX) minX=newX-compWidth;
                     if (newX+compWidth>maxX) maxX=newX+compWidth;
                     if (newY-compHeight<minY) minY=newY-compHeight;
                     if (newY+compHeight>maxY) maxY=newY+compHeight;
                     components[i].setCenter(newX,newY);
                  }
                  // With arrows on, the layout's bounds become the box around the laid-out
                  // components, their half-sizes scaled by 1/zoom.
                  setBounds(minX,minY,maxX-minX,maxY-minY);

               // do not calculate bounds
               } else {
                  for (int i=0;i<componentCount;i++)
                     components[i].setCenter(centerX[i]+zoomInv*deltaX[i],
                                             centerY[i]+zoomInv*deltaY[i]);
               }

               postLayoutProcess();
            }
         };
      // On a layout thread the components are moved later, on the Swing event thread. lastRunIndex
      // and lastRunZoom are already set by then.
      if (Thread.currentThread() instanceof LayoutThread)
         SwingUtilities.invokeLater(runnable);
      else
         runnable.run();

      lastRunIndex=maxIndex;
      lastRunZoom=maxZoom;

      return 0;
   }

   protected
   void postpaint(final Graphics2D g2D) {
      // Stage 0 holds the original positions, so there is nothing to point back to.
      if (drawArrows && lastRunIndex!=0 && components!=null) {
         final int size=components.length;
         final double invLastZoom=1/lastRunZoom;
         final double centerX=getCenterX();
         final double centerY=getCenterY();
         final double[] centerX0=this.centerX[0];
         final double[] centerY0=this.centerY[0];
         final double[] centerXK=this.centerX[lastRunIndex];
         final double[] centerYK=this.centerY[lastRunIndex];
         final double[] deltaXK=deltaX[lastRunIndex];
         final double[] deltaYK=deltaY[lastRunIndex];
         final BasicStroke stroke=(BasicStroke)getLineStroke();
         // Multiplying by 1/zoom cancels the view's zoom, so non-zoomable arrows keep the set
         // width.
         final float lineWidth=nonZoomableArrows?
                               arrowLineThickness*(float)invLastZoom:
                               arrowLineThickness;
         g2D.setStroke(new BasicStroke(lineWidth,
                                       stroke.getEndCap(),
                                       stroke.getLineJoin(),
                                       stroke.getMiterLimit(),
                                       stroke.getDashArray(),
                                       stroke.getDashPhase()));
         g2D.setPaint(getLineColor());
         for (int i=0;i<size;i++) {

            // compute actual locations
            final double xK =centerXK[i]+invLastZoom*deltaXK[i]-centerX;
            final double yK =centerYK[i]+invLastZoom*deltaYK[i]-centerY;
            // Positions are taken relative to the layout's centre.
            final double x0=centerX0[i]-centerX;
            final double y0=centerY0[i]-centerY;

            // if things have actually moved
            if (Math.abs(xK-x0)>=invLastZoom*componentWidth[i] ||
                Math.abs(yK-y0)>=invLastZoom*componentHeight[i]) {

               // line from the current to the original position
               connection.setLine(xK,yK,x0,y0);
               // Only components moved by at least their scaled half-size on one axis get an
               // arrow. The line runs from the current position to the original one.
               g2D.draw(connection);

               // draw end triangle
               transform.setToTranslation(x0,y0);
               if (nonZoomableArrows) transform.scale(invLastZoom,invLastZoom);
               // FILLED_ARROW points along +y, so this turns it to point from the current position
               // toward the original, with its tip on the original.
               transform.rotate(-Math.atan2(x0-xK,y0-yK));

               g2D.fill(transform.createTransformedShape(FILLED_ARROW));
            }
         }
      }
   }

   static
   Class loadClass(final String className) {
      try {
         return Class.forName(className);
      } catch (final ClassNotFoundException ce) {
         // A missing class is reported as an error instead of a checked exception.
         throw new NoClassDefFoundError(ce.getMessage());
      }
   }
}
