package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractLink;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxCustomShape;
import com.gardaria.jloox.LxHandle;
import com.gardaria.jloox.LxRotatable;
import com.gardaria.jloox.LxVectorial;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.geom.Point2D;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * H1: RotateDialogAction rotates the selected LxComponent(s). If more than
 * one Object is selected, they all get rotated around their common rotation
 * center. 
 */
final class RotateDialogAction extends AbstractDialogAction implements Constants, SelectionEnabled {

    // H2: ACTION is the key of this Action
    private final static String ACTION = "rotate-dialog";
    
    // H2: DIALOG_TITLE is the key for the dialog's title
    private final static String DIALOG_TITLE = ACTION + "Title";
    
    // H2: DIALOG_MESSAGE is the key for the message describing the dialog's function
    private final static String DIALOG_MESSAGE = ACTION + "Message";
    
    // H2: ANGLE_STR is the key for the angle string representation
    private final static String ANGLE_STR = ACTION + "AngleLabel";

    // H2: _reseting indicates if the current JSlider value gets set via
    // _reset(). If true, the selection does not get rotated
    private boolean _reseting = false;

    // H2: _rot_val is the rotation value, initially set to zero
    private double _rot_val = 0;
    
    // H2: _angle is a JSlider to set the rotation angle
    private JSlider _angle = null;

    // H2: RotateDialogAction creates the Action for the given graph
    public RotateDialogAction(LxAbstractGraph graph) {
        // The icon path is resolved through Resources.getURL.
        super(ACTION, BLANK, BLANK, "com/gardaria/jloox/editor/images/rotate.gif", false);
        super._graph = graph;
    }

    public void processAction(ActionEvent e) {
        if(super._dialog != null) {
            super._dialog.show();
            super._focusButton.requestFocus();
            // _reseting is set around _reset so that moving the slider back to 0 only updates the
            // label and _rot_val, without rotating anything.
            _reseting = true;
            _reset();
            _reseting = false;
            return;
        }

        final String angleStr = Resources.get(ANGLE_STR) + " ";
        final JLabel angleLabel = new JLabel(angleStr + "0");
        
        // The angle range is -180 to +180 degrees, starting at 0.
        _angle = new JSlider(JSlider.HORIZONTAL, -180, +180, 0);
        _angle.setPaintTicks(true);
        _angle.setMajorTickSpacing(90);
        _angle.setMinorTickSpacing(45);
        _angle.setPaintLabels(true);
        _angle.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                angleLabel.setText(angleStr + _angle.getValue());
                // The slider reports absolute degrees, which become an increment in radians from
                // the last value. Example: going from 30 to 45 gives pi/12. _rot_val is updated
                // even during a reset, so the next increment is measured from 0.
                double rot_delta = _angle.getValue() * Math.PI / 180 - _rot_val;
                _rot_val += rot_delta;
                if(_reseting) 
                    return;
                
                // A repeated value gives a zero increment and opens no undo edit.
                if(rot_delta == 0) return;

                LxComponent[] objs = _graph.getUnlockedSelectedObjects();
                int size = 0; 
                
                double x = 0.0;
                double y = 0.0;

                int n = 0;                
                // The pivot is the average of the rotation centers, or bounding centers, of the
                // non-null selected objects. Example: (0,0) and (100,50) give (50,25).
                for(int i = 0; i < objs.length; i++) {
                    final LxComponent obj = objs[i];
                    if(obj != null) {
                        if(obj instanceof LxRotatable) {
                            final Point2D pt = ((LxRotatable)obj).getRotationCenter();
                            x += pt.getX(); y += pt.getY(); n++;
                        } else {
                            x += obj.getCenterX(); y += obj.getCenterY(); n++;
                        }
                    }
                }
                x /= n; y /= n;
            
                int i;
                
                final boolean rotate_centers = (n > 1);
                final Point2D.Double midPoint = new Point2D.Double(x, y);
                // All rotations and shape replacements form one undo step, closed by
                // finishUndoEdit.
                _graph.startUndoEdit("rotate selection");
                for(i = 0; i < objs.length; i++) {
                    LxComponent obj = objs[i];
                    if(obj.isLocked()) continue;
                    if(obj instanceof LxAbstractLink) continue;
                    if(obj instanceof LxVectorial && !(obj instanceof LxRotatable)) {
                        // replace the non-rotatable shape by a rotatable custom shape
                        final LxVectorial vec = (LxVectorial)obj;
                        // A vectorial shape without rotation support is replaced by a rotatable
                        // custom shape built from it; its links are then moved over to the new
                        // shape.
                        final LxComponent cs = new LxCustomShape(vec);
                        obj = cs;
                        final LxAbstractLink[] links = _getLinks(vec);
                        LxHandle[] h1 = null;
                        LxHandle[] h2 = null;
                        if(links != null) {
                            h1 = new LxHandle[links.length];
                            h2 = new LxHandle[links.length];
                            for(int j = 0; j < links.length; j++) {
                                h1[j] = links[j].getHandle1();
                                h2[j] = links[j].getHandle2();                             
                                // A link end on the old shape is mapped to the handle with the
                                // same index on the new shape. Both ends of a link may be remapped.
                                if(h1[j].getComponent() == vec)
                                    h1[j] = cs.getHandle(h1[j].getComponent().getHandleIndex(h1[j]));
                                if(h2[j].getComponent() == vec)
                                    h2[j] = cs.getHandle(h2[j].getComponent().getHandleIndex(h2[j]));
                            }
                        }
                        // The replacement takes the same component index, so the stacking order is
                        // kept.
                        final int index = _graph.getComponentIndex(vec);
                        _graph.remove(vec);
                        _graph.add(cs, index);
                        // The new shape is selected so that it stays in the rotated selection.
                        cs.setSelected(true);
                        if(links != null) {
                            for(int j = 0; j < links.length; j++) {
                                // Links are reattached only after the new shape is in the graph.
                                links[j].setHandles(h1[j], h2[j]);
                            }
                        }
                    }
                    if(obj instanceof LxRotatable)
                        ((LxRotatable)obj).rotate(rot_delta, x, y);
                    if(rotate_centers)
                        obj.rotateCenter(rot_delta, midPoint);
                }
                _graph.finishUndoEdit();
            }
        });        

        final JPanel panel = new JPanel();
        final JPanel cpanel = new JPanel();
        
        cpanel.setLayout(new BorderLayout());
        cpanel.add(angleLabel, BorderLayout.NORTH);
        cpanel.add(_angle, BorderLayout.CENTER);
        // Capping the height at the preferred height keeps BoxLayout from stretching the slider;
        // the glue above and below centers it vertically.
        Dimension d = cpanel.getMaximumSize();
        d.height = cpanel.getPreferredSize().height;
        cpanel.setMaximumSize(d); // for the Box LayoutManager
        
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(stdBorder);
        panel.add(Box.createVerticalGlue());
        panel.add(cpanel);
        panel.add(Box.createVerticalGlue());
        
        super._createDialog(super._graph, 
            Resources.get(DIALOG_TITLE), 
            panel, 
            Resources.get(DIALOG_MESSAGE), 
            8
        );      
    }

    protected void _reset() {
        _angle.setValue(0);
    }
    
    // H2: _getLinks returns the links attached to the given component, or null
    private LxAbstractLink[] _getLinks(LxComponent obj) {
        int size = super._graph.getComponentCount();
        Vector links = null;
        
        // All components are scanned; the result is null, not an empty array, when no link touches
        // obj.
        for(int i = 0; i < size; i++) {
            LxComponent c = super._graph.getComponent(i);
            if((Object)c instanceof LxAbstractLink) {
                final LxAbstractLink link = (LxAbstractLink)(Object)c;
                if(link.getHandle1().getComponent() == obj ||
                   link.getHandle2().getComponent() == obj) {
                    if(links == null) 
                        links = new Vector();
                    links.add(link);
                }
            }
        }
        if(links == null) return null;
        LxAbstractLink[] _links = new LxAbstractLink[links.size()];
        _links = (LxAbstractLink[])links.toArray(_links);
        return _links;
    }

    // H2: recalcEnabled:
    // this Action is enabled, if more than one object is selected, or a single
    // rotatable or vectorial object that is not a link
    public void recalcEnabled(LxComponent obj) {
        // The argument is not used; the state is based on the graph's unlocked selection.
        int size = super._graph.getUnlockedSelectedObjectCount();
        
        if(size == 1) {
            final LxComponent _obj = super._graph.getUnlockedSelectedObjects()[0];
            setEnabled( (_obj instanceof LxRotatable || 
                         _obj instanceof LxVectorial
                        )
                        && !((Object)_obj instanceof LxAbstractLink));
        } else {
            setEnabled(size > 1);
        }
    }    
}
