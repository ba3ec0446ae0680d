/*
 * Form dialog that shows and sets the graph's animation speed: each opening refills the field from
 * the graph, and Apply stores a positive number as one undo edit.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * The "anim-speed-dialog" dialog: the speed of the objects on their trajectories in this graph,
 * in pixels per second.
 */
final class AnimSpeedDialogAction extends AbstractDialogAction
{
    private final JTextField _speed = new JTextField(6);

    AnimSpeedDialogAction(LxAbstractGraph graph)
    {
        super("anim-speed-dialog", BLANK, BLANK, null, true);
        _graph = graph;
        _form(new String[] { "Speed" }, new JComponent[] { _speed }, APPLY | CLOSE);
    }

    protected void _update()
    {
        // Run by processAction at every opening, so text typed but not applied is replaced by the
        // graph's value, for example "50.0".
        _speed.setText("" + _graph.getAnimationSpeed());
    }

    protected void _apply()
    {
        final double[] v = _numbers(new JTextField[] { _speed });
        if(v == null)
            return;
        // 0 and negative speeds are refused with a message; 120 is stored, and _edit marks the
        // graph modified.
        if(v[0] <= 0)
            _message("anim-speed-dialogSpeedMessage", "The speed must be above 0.");
        else
            _edit(_graph, getActionName(), () -> _graph.setAnimationSpeed(v[0]));
    }
}
