/*
 * Edits a dropped shadow on the one selected object of a graph through a non-modal dialog. The
 * dialog's preview graph, read from a resource, holds a NORMAL and a SHADOW rectangle, and the
 * user sets their attributes and their offset with two color buttons, eight direction controls and
 * a depth control. processAction builds the dialog the first time it runs; on every call it loads
 * the first selected object into the preview and registers a selection listener that switches the
 * text controls. VariableAdapter holds the direction and depth that update, the preview controls
 * and Apply share, and turns them into an x/y offset. Apply either groups a plain element with a
 * pasted copy as its shadow or edits an existing shadow group, inside one undo edit.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractAction;
import com.gardaria.jloox.LxAbstractDyno;
import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractGroup;
import com.gardaria.jloox.LxAbstractMultiState;
import com.gardaria.jloox.LxAbstractText;
import com.gardaria.jloox.LxAbstractView;
import com.gardaria.jloox.LxAttributesAdapter;
import com.gardaria.jloox.LxAttributesEvent;
import com.gardaria.jloox.LxAttributesPanel;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxElement;
import com.gardaria.jloox.LxGraph;
import com.gardaria.jloox.LxGroup;
import com.gardaria.jloox.LxMouseAdapter;
import com.gardaria.jloox.LxMouseEvent;
import com.gardaria.jloox.LxMultiState;
import com.gardaria.jloox.LxPushButton;
import com.gardaria.jloox.LxRectangle;
import com.gardaria.jloox.LxStyle;
import com.gardaria.jloox.LxVariableEvent;
import com.gardaria.jloox.LxVariableListener;
import com.gardaria.jloox.LxView;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * Created with the edited graph, its view and the maker that supplies the text dialog action; the
 * dialog and its preview are built only on the first processAction.
 */
public final class ShadowPluginAction
		extends
			LxAbstractAction
		implements
			Constants {

	/** Name of the action. */
	private static final String ACTION = "droppedshadow-dialog";

	/** Label of the dialog. */
	private static final String DIALOG_TITLE = "droppedshadow-dialogTitle";

	/**
	 * Resource keys for the three button labels, read with Resources.get when the buttons are
	 * built.
	 */
	private static final String APPLY_STR = "droppedshadow-dialogApplyLabel";

	private static final String UPDATE_STR = "droppedshadow-dialogUpdateLabel";

	private static final String CLOSE_STR = "droppedshadow-dialogCloseLabel";

	/**
	 * Asked for the "text-dialog" action the first time the FONT control is released.
	 */
	JLooxMaker _jlm = null;

	/**
	 * Parent view handed to the DialogFrame.
	 */
	private LxAbstractView _view;

	/**
	 * Edited graph; its selection count decides whether update and Apply do anything.
	 */
	LxAbstractGraph _graph;

	/**
	 * Null until the first processAction; once set, the preview fields and listeners below are
	 * built too.
	 */
	DialogFrame _frame;

	private JScrollPane _scrollpane;

	/**
	 * Preview graph whose parts are looked up by name (NORMAL, SHADOW, SHADOW_DEPTH, TEXT_LABEL,
	 * FONT and others), so renaming them in the resource breaks each lookup.
	 */
	LxGraph _graphpanel;

	private LxView _viewpanel;

	/** A text field in which the user can write some text. */
	JTextField _text;

	private int _count = 0;

	/**
	 * Written only by setTextMode; Apply casts to LxAbstractText and writes font and text only
	 * while it is true.
	 */
	private boolean bTextVisible = false;

	/**
	 * Kept after the first lookup; if the maker returns null the lookup is tried again on the next
	 * FONT click.
	 */
	TextDialogAction _action = null;

	/**
	 * Starts as the graph's default font, then takes the selected text's font or the font
	 * chooser's result; Apply writes it to the text elements.
	 */
	Font _font = null;
	
	/**
	 * Built once, added to the graph on every processAction and removed when the dialog window
	 * closes.
	 */
	ItemListener _itemListener = null;
	
	/**
	 * Shared direction and depth state, written by update and the preview controls and read by
	 * Apply.
	 */
	VariableAdapter variableListener;

	/** Constructor. */
	public ShadowPluginAction(LxAbstractGraph graph, LxAbstractView view,
			JLooxMaker jlm) {
		super(ACTION, Constants.BLANK, Constants.BLANK,
				"com/gardaria/jloox/editor/images/toolicon.gif", false);
		_graph = graph;
		_view = view;
		_jlm = jlm;
		// Gives the font chooser a starting font before any text object has been loaded.
		_font = _graph.getDefaultFont();
	}

	/** Shows the text and font controls only for a text, or a shadow group of two texts, and
	 * starts them from its text and font. */
	private void setTextMode(LxComponent comp) {
		LxElement element = null;
		// A group counts as text only when both named children are texts; a missing child comes
		// back as null, fails instanceof and leaves text mode off.
		if (comp instanceof LxAbstractGroup) {
			element = (LxElement) ((LxAbstractGroup) comp)
					.getComponent("FOREGROUND_ELEMENT");
			LxElement element2 = (LxElement) ((LxAbstractGroup) comp)
					.getComponent("SHADOW_ELEMENT");
			if (element instanceof LxAbstractText
					&& element2 instanceof LxAbstractText)
				bTextVisible = true;
			else
				bTextVisible = false;
		} else {
			// A non-group is taken as the element itself.
			element = (LxElement) comp;
			if (element instanceof LxAbstractText)
				bTextVisible = true;
			else
				bTextVisible = false;
		}
		((LxAbstractGraph) _graphpanel).getComponent("TEXT_LABEL")
				.setVisible(bTextVisible);
		((LxAbstractGraph) _graphpanel).getComponent("FONT")
				.setVisible(bTextVisible);
		_text.setVisible(bTextVisible);
		// The casts below hold because text mode is on only when element is a text.
		if (bTextVisible == true) {
			_text.setText(((LxAbstractText) element).getText());
			_font = ((LxAbstractText) element).getFont();
		}
		else
			_text.setText("");
	}

	/** Copies the attributes of the given component into the editor preview. */
	private void update(LxComponent comp) {
		// The text mode follows the object that the dialog loads, as it does on a selection.
		setTextMode(comp);
		LxElement foreground = null;
		LxElement shadow = null;
		// With zero or several selected objects nothing beyond the text mode changes.
		if (_graph.getSelectedObjectCount()==1) {
			if (comp instanceof LxAbstractGroup) {
				foreground = (LxElement) ((LxAbstractGroup) comp)
						.getComponent("FOREGROUND_ELEMENT");
				shadow = (LxElement) ((LxAbstractGroup) comp)
						.getComponent("SHADOW_ELEMENT");
				// A group with neither named child leaves the preview as it was.
				if (foreground==null && shadow==null) {
					return;
				}
			} else {
				// For a plain element only NORMAL is loaded; SHADOW and the offset keep their
				// previous values.
				foreground = (LxElement) comp;
			}
				
			LxElement normal = (LxElement) ((LxAbstractGraph) _graphpanel)
					.getComponent("NORMAL");
			LxElement shad = (LxElement) ((LxAbstractGraph) _graphpanel)
					.getComponent("SHADOW");
			LxAbstractMultiState depth = (LxMultiState) ((LxAbstractGraph) _graphpanel)
					.getComponent("SHADOW_DEPTH");
	
			normal.setPaint(foreground.getPaint());
			normal.setTransparency(foreground.getTransparency());
			normal.setLineColor(foreground.getLineColor());
			normal.setLineDashes(foreground.getLineDashes());
			normal.setLineThickness(foreground.getLineThickness());
			if (comp instanceof LxAbstractGroup) {
				normal.setLineThickness(foreground.getLineThickness());
	
				shad.setPaint(shadow.getPaint());
				shad.setTransparency(shadow.getTransparency());
				shad.setLineColor(shadow.getLineColor());
				shad.setLineDashes(shadow.getLineDashes());
				shad.setLineThickness(shadow.getLineThickness());
	
				// Depth is the absolute x offset, or the y offset when x is 0. Example: shadow at
				// (12,8), foreground at (10,10) gives x 2, so depth 2.
				int tmpdepth_x = Math.abs((int) (((LxComponent) shadow)
						.getX() - ((LxComponent) foreground).getX()));
				int tmpdepth_y = Math.abs((int) (((LxComponent) shadow)
						.getY() - ((LxComponent) foreground).getY()));
	
				int depth_value;
				if (tmpdepth_x > 0) {
					depth_value = tmpdepth_x;
				} else {
					depth_value= tmpdepth_y;
				}
	
				// Clamped to 1..3, the range of the depth control; an offset of 5 gives 3 and an
				// offset of 0 gives 1.
				if (depth_value > 3) {
					depth_value= 3;
				}
				if (depth_value < 1) {
					depth_value= 1;
				}
	
				// The signed offsets give only the direction; in the example above xx is 2 and yy
				// is -2, so the direction is (1,-1).
				int xx = (int) (((LxComponent) shadow)
						.getX() - ((LxComponent) foreground).getX());
				int yy = (int) (((LxComponent) shadow)
						.getY() - ((LxComponent) foreground).getY());
	
				int x_dir;
				if (xx >= 1) {
					x_dir = 1;
				} else if (xx <= -1) {
					x_dir = -1;
				} else {
					x_dir = 0;
				}
	
				int y_dir;
				if (yy >= 1) {
					y_dir = 1;
				} else if (yy <= -1) {
					y_dir = -1;
				} else {
					y_dir = 0;
				}
	
				// Direction and depth must be set before showDecal, which moves the preview SHADOW
				// to NORMAL plus direction times depth, here (2,-2).
				variableListener.setDirX(x_dir);
				variableListener.setDirY(y_dir);
				variableListener.setDepth(depth_value);
				// The depth control is zero-based, so depth 3 is stored as 2.
				depth.setValue(depth_value - 1);
				variableListener.showDecal();
			}
		}
	}

	/** Process the action. */
	public void processAction(ActionEvent e) {
		// Later calls skip this block and reuse the dialog, its preview and its listeners.
		if (_frame == null) {

			_frame = new DialogFrame(_view,
					Resources
							.getMessage(DIALOG_TITLE, 1.0F),
					false);
			Component comp = _frame.getDialog();
			if (comp != null) {
				// The dialog title string is the key for focusing and unfocusing, so it must match
				// the title given to the frame.
				comp.addComponentListener(new ComponentAdapter() {
					/** Invoked when the component has been made visible. */
					public void componentShown(ComponentEvent e) {
						LxViewManager
								.focusOnCurrentInternalFrame(Resources
										.getMessage(DIALOG_TITLE,
												1.0F));
					}

					/** Invoked when the component has been hidden. */
					public void componentHidden(ComponentEvent e) {
						LxViewManager
								.unfocusOnCurrentInternalFrame(Resources
										.getMessage(DIALOG_TITLE,
												1.0F));
					}
				});
			}
			
			_graphpanel = new LxGraph();
			_viewpanel = (LxView) _graphpanel.addView();
			_viewpanel.setPreferredSize(new Dimension(600, 400));
			_viewpanel.setEditMode(1);
			_viewpanel.setRenderingHint(
					RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
			_viewpanel.setDoubleBuffered(true);
			// Every named preview part comes from this resource, so it must be read before any
			// getComponent lookup below.
			_graphpanel.read(Resources
					.getURL("com/gardaria/jloox/editor/images/ShadowEditor.jlx"));
			_scrollpane = new JScrollPane(_viewpanel);
			// The sample text only sizes the field to fit fifteen characters; the field is placed
			// by hand at (110,140) in the view and stays hidden until setTextMode shows it.
			_text = new JTextField("012345678901234");
			_text.setSize(_text.getPreferredSize());
			_text.setLocation(110, 140);
			_text.setVisible(false);
			_viewpanel.add(_text);

			JButton apply = null;
			JButton update = null;
			JButton close = null;

			JPanel buttons = new JPanel();
			apply = new JButton(Resources
					.get(APPLY_STR));
			buttons.add(apply);

			update = new JButton(Resources
					.get(UPDATE_STR));
			buttons.add(update);

			close = new JButton(Resources
					.get(CLOSE_STR));
			buttons.add(close);

			_viewpanel.fitToGraph(0,0);
			// Add the scroll pane to the dialog.
			_frame.getContentPane().add(_scrollpane, BorderLayout.NORTH);
			// Add the buttons pane to the dialog.
			_frame.getContentPane().add(buttons, BorderLayout.SOUTH);
			// Pack the dialog.
			_frame.pack();
			// Centering and the BACKGROUND width both come after pack, which gives the dialog and
			// the button panel their sizes.
			_frame.center();
			((LxAbstractGraph) _graphpanel).getComponent("BACKGROUND")
					.setWidth(buttons.getWidth());

			// The selection listener is detached when the frame's window closes, whether that
			// window is a Window or a JInternalFrame.
			if (_frame.getDialog() instanceof Window) {
				((Window) _frame.getDialog())
						.addWindowListener(new WindowAdapter() {

							public void windowClosed(WindowEvent e) {
								if (_itemListener != null) {
									_graph.removeItemListener(_itemListener);
								}
							}

							public void windowClosing(WindowEvent e) {
								if (_itemListener != null) {
									_graph.removeItemListener(_itemListener);
								}
							}
						});
			} else if (_frame.getDialog() instanceof JInternalFrame) {
				((JInternalFrame) _frame.getDialog())
						.addInternalFrameListener(new InternalFrameAdapter() {

							public void internalFrameClosed(
									InternalFrameEvent e) {
								if (_itemListener != null) {
									_graph.removeItemListener(_itemListener);
								}
							}

							public void internalFrameClosing(
									InternalFrameEvent e) {
								if (_itemListener != null) {
									_graph.removeItemListener(_itemListener);
								}
							}
						});
			}

			// A selection change only switches the text controls; preview attributes are reloaded
			// by update, from Update or the next processAction.
			_itemListener = new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					LxComponent comp = (LxComponent) e.getItem();
					// On a deselection the dialog follows the object still selected, which Apply acts on.
					if (e.getStateChange() == ItemEvent.DESELECTED && _graph.getSelectedObjectCount() > 0)
						comp = _graph.getSelectedObject(0);
					setTextMode(comp);
				}
			};

			// Must exist before the first update call below, which writes direction and depth into
			// it.
			variableListener = new VariableAdapter();
			((LxAbstractGraph) _graphpanel).getComponent("TEXT_LABEL")
					.setVisible(false);
			((LxAbstractGraph) _graphpanel).getComponent("FONT").setVisible(
					false);
			((LxAbstractDyno) ((LxAbstractGraph) _graphpanel)
					.getComponent("SHADOW_DIRECTION_N"))
					.addVariableListener(variableListener);
			((LxAbstractDyno) ((LxAbstractGraph) _graphpanel)
					.getComponent("SHADOW_DIRECTION_NE"))
					.addVariableListener(variableListener);
			((LxAbstractDyno) ((LxAbstractGraph) _graphpanel)
					.getComponent("SHADOW_DIRECTION_E"))
					.addVariableListener(variableListener);
			((LxAbstractDyno) ((LxAbstractGraph) _graphpanel)
					.getComponent("SHADOW_DIRECTION_SE"))
					.addVariableListener(variableListener);
			((LxAbstractDyno) ((LxAbstractGraph) _graphpanel)
					.getComponent("SHADOW_DIRECTION_S"))
					.addVariableListener(variableListener);
			((LxAbstractDyno) ((LxAbstractGraph) _graphpanel)
					.getComponent("SHADOW_DIRECTION_SO"))
					.addVariableListener(variableListener);
			((LxAbstractDyno) ((LxAbstractGraph) _graphpanel)
					.getComponent("SHADOW_DIRECTION_O"))
					.addVariableListener(variableListener);
			((LxAbstractDyno) ((LxAbstractGraph) _graphpanel)
					.getComponent("SHADOW_DIRECTION_NO"))
					.addVariableListener(variableListener);
			((LxAbstractDyno) ((LxAbstractGraph) _graphpanel)
					.getComponent("SHADOW_DEPTH"))
					.addVariableListener(variableListener);

			// Both color buttons share one mouse adapter, which picks its target by the button's
			// name.
			LxComponent component = (LxAbstractDyno) ((LxAbstractGraph) _graphpanel)
					.getComponent("SHADOW_COLOR");
			LxComponent component_ = (LxAbstractDyno) ((LxAbstractGraph) _graphpanel)
					.getComponent("FOREGROUND_COLOR");
			LxMouseAdapter mouseAdapt = new LxMouseAdapter() {
				/** Called when the mouse has been released on LxObject. */
				public void mouseReleased(LxMouseEvent e) {
					final LxElement tmp;
					// Any button other than FOREGROUND_COLOR edits the SHADOW rectangle.
					if (((LxPushButton) e.getLxComponent()).getName().compareTo(
									"FOREGROUND_COLOR") == 0) {
						tmp = (LxRectangle) ((LxAbstractGraph) _graphpanel)
								.getComponent("NORMAL");
					} else {
						tmp = (LxRectangle) ((LxAbstractGraph) _graphpanel)
								.getComponent("SHADOW");
					}
					// The attribute dialog opens only when the release lands inside the button.
					if (e.getLxComponent().contains(((MouseEvent) e).getX(),
							((MouseEvent) e).getY())) {
						LxAttributesPanel panel = new LxAttributesPanel();
						Dialog dialog = LxAttributesPanel.createDialog(
								_frame.getDialog(), "Graphic attributes", panel);
						// The panel starts from the target's style, and each change event copies
						// all five attributes back to the target at once.
						panel.setStyle((LxStyle) tmp.getStyle());
						panel
								.addAttributesListener(new LxAttributesAdapter() {
									public void applyAttributes(
											LxAttributesEvent event) {
										tmp
												.setPaint(((LxAttributesPanel) event
														.getSource())
														.getPaint());
										tmp
												.setTransparency(((LxAttributesPanel) event
														.getSource())
														.getTransparency());
										tmp
												.setLineColor(((LxAttributesPanel) event
														.getSource())
														.getLineColor());
										tmp
												.setLineDashes(((LxAttributesPanel) event
														.getSource())
														.getLineDashes());
										tmp
												.setLineThickness(((LxAttributesPanel) event
														.getSource())
														.getLineThickness());
									}

									public void lineArrowsChanged(
											LxAttributesEvent event) {
										applyAttributes(event);
									}

									public void lineColorChanged(
											LxAttributesEvent event) {
										applyAttributes(event);
									}

									public void lineDashesChanged(
											LxAttributesEvent event) {
										applyAttributes(event);
									}

									public void lineThicknessChanged(
											LxAttributesEvent event) {
										applyAttributes(event);
									}

									public void paintChanged(
											LxAttributesEvent event) {
										applyAttributes(event);
									}

									public void transparencyChanged(
											LxAttributesEvent event) {
										applyAttributes(event);
									}
								});
						dialog.show();
					}
				}
			};
			component.addMouseListener(mouseAdapt);
			component_.addMouseListener(mouseAdapt);
			// The FONT control opens the text dialog action's font chooser.
			LxComponent component2 = (LxAbstractDyno) ((LxAbstractGraph) _graphpanel)
					.getComponent("FONT");
			component2.addMouseListener(new LxMouseAdapter() {
				/** Called when the mouse has been released on LxObject. */
				public void mouseReleased(LxMouseEvent e) {
					LxPushButton tmp = (LxPushButton) e.getLxComponent();
					if (e.getLxComponent().contains(((MouseEvent) e).getX(),
							((MouseEvent) e).getY())) {
						if (_action == null)
						{
							_action = (TextDialogAction) _jlm.getAction("text-dialog");
						}
						if (_action != null)
						{
							// The chooser starts from the current font and field text; its result
							// is kept in _font and reaches the graph only on Apply.
							_font = _action.showFontChooserDialog(
								_frame.getDialog(), _font, _text
										.getText());
						}
					}
				}
			});

			//close dialog box
			close.addActionListener(new ActionListener() {
				// Close only hides the dialog, so the next processAction shows the same one with
				// its state.
				public void actionPerformed(ActionEvent e) {
					if (_frame != null)
						_frame.setVisible(false);
				}
			});

			//update dialog box
			update.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Reloads the preview from the first selected object; update itself acts only
					// when exactly one object is selected.
					if (_graph.getSelectedObjectCount() > 0) {
						LxComponent comp = (LxComponent) _graph
								.getSelectedObject(0);
						if (comp != null)
							update(comp);
					}
				}
			});

			apply.addActionListener(new ActionListener() {
				// Moves the shadow to the foreground position plus the current offset, copies
				// NORMAL to the foreground and SHADOW to the shadow, then copies the text.
				// Example: foreground at (40,20) with offset (2,-2) puts the shadow at (42,18).
				private void SetAttributes(LxElement foreget, LxElement shad) {
					if (foreget != null && shad != null) {
						((LxComponent) shad).setX(((LxComponent) foreget)
								.getX()
								+ variableListener.getDecalX());
						((LxComponent) shad).setY(((LxComponent) foreget)
								.getY()
								+ variableListener.getDecalY());
						LxElement normal = (LxRectangle) ((LxAbstractGraph) _graphpanel)
								.getComponent("NORMAL");
						LxElement shadow = (LxRectangle) ((LxAbstractGraph) _graphpanel)
								.getComponent("SHADOW");
						((LxElement) foreget).setPaint(normal.getPaint());
						((LxElement) foreget).setTransparency(normal
								.getTransparency());
						((LxElement) foreget).setLineColor(normal
								.getLineColor());
						((LxElement) foreget).setLineDashes(normal
								.getLineDashes());
						((LxElement) foreget).setLineThickness(normal
								.getLineThickness());
						shad.setPaint(shadow.getPaint());
						shad.setTransparency(shadow.getTransparency());
						shad.setLineColor(shadow.getLineColor());
						shad.setLineDashes(shadow.getLineDashes());
						shad.setLineThickness(shadow.getLineThickness());
						// An empty field leaves both texts unchanged.
						if (bTextVisible == true && _text.getText().length() > 0) {
							((LxAbstractText) foreget).setText(_text.getText());
							((LxAbstractText) shad).setText(_text.getText());
						}
					}
				}

				public void actionPerformed(ActionEvent e) {
					// Apply acts only on a single selection, the same rule update uses.
					if (_graph.getSelectedObjectCount() == 1) {
						// One Apply, the paste, grouping and names included, is one undo edit.
						_graph.startUndoEdit("Dropped shadow");
						// The edit is finished even where the body throws, so Undo goes on recording.
						try {
							LxElement foreget = null;
							LxElement shad = null; 
							LxComponent comp = _graph.getSelectedObject(0);
							// Read before the foreground is renamed so the new group takes the
							// object's old name.
							String name =  comp.getName();
							if (!(comp instanceof LxAbstractGroup))
							{
								// The selection listener resets the text field from the pasted copy.
								String text = _text.getText();
								// The font is set before copying so the pasted shadow gets it too.
								if (bTextVisible == true)
									((LxAbstractText)comp).setFont(_font);
								foreget = (LxElement) _graph.getSelectedObject(0);
								((LxComponent) foreget)
										.setName("FOREGROUND_ELEMENT");
								// The shadow is the pasted copy, taken as the first selected
								// object right after the paste.
								_graph.copySelection();
								_graph.pasteFromClipboard();
								shad = (LxElement) _graph.getSelectedObject(0);
								((LxComponent) shad).setName("SHADOW_ELEMENT");
								// The shadow goes into the group before the foreground.
								_graph.stepUp(foreget);
								LxGroup group = new LxGroup();
								((LxComponent)group).setName(name);
								((LxAbstractGroup) group).add(shad);
								((LxAbstractGroup) group).add(foreget);
								_graph.add(group);
								((LxComponent)group).setSelected(true);
								// Puts back the text read before the paste.
								_text.setText(text);
							}
							else
							{
								// An existing group is found by the child names the first Apply
								// gave; in text mode both children take the chosen font.
								foreget = (LxElement) ((LxAbstractGroup)comp).getComponent("FOREGROUND_ELEMENT");
								shad = (LxElement) ((LxAbstractGroup)comp).getComponent("SHADOW_ELEMENT");
								if (bTextVisible == true)
								{
									((LxAbstractText)foreget).setFont(_font);
									((LxAbstractText)shad).setFont(_font);
								}
							}
							// Both branches end with the preview's attributes and offset applied
							// to the pair.
							SetAttributes(foreget, shad);
						} finally {
							_graph.finishUndoEdit();
						}
					}
				}
			});
		}
		// Each call, the first included, loads the first selected object into the preview.
		if (_graph.getSelectedObjectCount() > 0) {
			LxComponent comp = _graph.getSelectedObject(0);
			if (comp != null)
				update(comp);
		}
		// Added each time the dialog is shown; the close handlers remove it.
		if (_itemListener != null) {
			_graph.addItemListener(_itemListener);
		}
		_frame.setVisible(true);
	}

	/**
	 * Holds a direction xx, yy, each -1, 0 or 1, and a depth, and derives the offset decalx,
	 * decaly that Apply uses.
	 */
	class VariableAdapter implements LxVariableListener
	{
		/**
		 * Before any control or update sets them, the offset is (1,1).
		 */
		int decalx = 1;
		int decaly = 1;
		int depth = 1;
		int xx = 1;
		int yy = 1;
		
		public int getDecalX()
		{
			return decalx;
		}
	
		public void setDirX(int xx)
		{
			this.xx = xx;
		}
	
		public int getDecalY()
		{
			return decaly;
		}
		
		public void setDirY(int yy)
		{
			this.yy = yy;
		}
	
		public void setDepth(int depth)
		{
			this.depth = depth;
		}
		
		/**
		 * Example: direction (-1,1) with depth 2 gives an offset of (-2,2), and SHADOW is moved to
		 * NORMAL plus (-2,2). Apply reads this last computed offset, not the fields xx, yy and
		 * depth.
		 */
		public void showDecal()
		{
			decalx = xx * depth;
			decaly = yy * depth;
			int x = (int)(((LxAbstractGraph) _graphpanel).getComponent("NORMAL").getX());
			int y = (int)(((LxAbstractGraph) _graphpanel).getComponent("NORMAL").getY());
			((LxAbstractGraph) _graphpanel).getComponent("SHADOW").setX(x + decalx);
			((LxAbstractGraph) _graphpanel).getComponent("SHADOW").setY(y + decaly);
		}
	
		/** Function of LxVariableListener interface. */
		public void valueChanged(LxVariableEvent event)
		{
			LxComponent obj = ((LxComponent) event.getSource());
			double percentage = event.getVariable().toPercent();
			if (obj.getName().compareTo("SHADOW_DEPTH") == 0)
			{
				// The cast truncates, so a percentage of 0.5 gives int(2.0) = 2.
				depth = (int)(percentage * 2 + 1);
			}
			// Each direction control acts only when its value's percentage is 0, then sets its own
			// fixed direction pair.
			if (obj.getName().compareTo("SHADOW_DIRECTION_N") == 0
					&& percentage == 0)
			{
				xx = 0;
				yy = 1;
			}
			if (obj.getName().compareTo("SHADOW_DIRECTION_NE") == 0
					&& percentage == 0)
			{
				xx = -1;
				yy = 1;
			}
			if (obj.getName().compareTo("SHADOW_DIRECTION_E") == 0
					&& percentage == 0)
			{
				xx = -1;
				yy = 0;
			}
			if (obj.getName().compareTo("SHADOW_DIRECTION_SE") == 0
					&& percentage == 0)
			{
				xx = -1;
				yy = -1;
			}
			if (obj.getName().compareTo("SHADOW_DIRECTION_S") == 0
					&& percentage == 0)
			{
				xx = 0;
				yy = -1;
			}
			if (obj.getName().compareTo("SHADOW_DIRECTION_SO") == 0
					&& percentage == 0)
			{
				xx = 1;
				yy = -1;
			}
			if (obj.getName().compareTo("SHADOW_DIRECTION_O") == 0
					&& percentage == 0)
			{
				xx = 1;
				yy = 0;
			}
			if (obj.getName().compareTo("SHADOW_DIRECTION_NO") == 0
					&& percentage == 0)
			{
				xx = 1;
				yy = 1;
			}
			
			// Runs after every event so the preview SHADOW always shows the current offset.
			showDecal();
		}
	}
}
