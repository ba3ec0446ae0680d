package com.gardaria.jloox.editor;

import com.gardaria.jloox.Lx;
import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractText;
import com.gardaria.jloox.LxAbstractTextArea;
import com.gardaria.jloox.LxAbstractView;
import com.gardaria.jloox.LxComponent;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.StringTokenizer;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * <P>A toolbar to modify the font and the text of the selected
 * text objects of a graph.</P>
 */
class TextPropertiesToolbar
extends JToolBar
implements Constants {
	
	/**
	 * Inset object to define a constant margin for all buttons
	 */ 
	private static final Insets _margins = new Insets(1,1,1,1);
	
	/**
	 * Reference to the graph for which the toolbar is to be displayed
	 */ 
	LxAbstractGraph _graph = null;
	
	/**
	 * Reference to the view for which the toolbar is to be displayed. 
	 * It will have the graph set as its top level container.
	 */ 
	private LxAbstractView _view = null;
	
	/**
	 * Combo box to set/get the font of selected objects
	 */
	private JComboBox _fontList = null;
	
	/**
	 * Combo box to set/get the size of the font of selected objects
	 */
	private JComboBox _fontSize = null;
	
	/**
	 * Button to set/get bold setting of the font of selected objects
	 */
	private JButton _boldButton = null;
	
	/**
	 * Button to set/get italic setting of the font of selected objects
	 */
	private JButton _italicButton = null;
	
	/**
	 * Text field to display or modify the text of selected objects
	 */
	private JTextArea _textField = null;
	
	/**
	 * Array to contain all font names for the current system
	 */
	private String[] _fontNames = null;
	
	/**
	 * The attributes of the selected text objects can be modified 
	 * arbitrarily.  Also, when the selection changes, the toolbar
	 * must reflect settings from the new selection.  This boolean
	 * field indicates to functions that are called that the attributes
	 * can be set.  
	 */
	boolean _setAttributes = false;
	
	/**
	 * If this boolean is <code>true</code> the text field has been
	 * modified and its text should be applied to all selected objects.
	 *
	 * @see #setAttributes()
	 */ 
	boolean _textChanged = false;
	
	/**
	 * Indicates that the font name has been changed by the user.
	 * For each of the attributes (font name, size, boldness, italicness)
	 * setAttributes() checks whether it has been changed or not.
	 */ 
	private boolean _fontChanged = false;
	
	/**
	 * @see #_fontChanged
	 */   
	private boolean _sizeChanged = false;
	
	/**
	 * @see #_fontChanged
	 */ 
	private boolean _boldChanged = false;
	
	/**
	 * @see #_fontChanged
	 */ 
	private boolean _italicChanged = false;
	
	/**
	 * When the selection of the graph changes the toolbar has to be 
	 * updated and maybe made insensitive. If a number of items are 
	 * selected at once the selection may change very often - that's why
	 * this member is used to block unnecessary updates.
	 *
	 * @see #updateToolbar()
	 */
	boolean _updatingToolbar = false;
	
	// Public methods
	
	/**
	 * Constructs a new text toolbar with horizontal orientation.
	 *
	 * @param view The view where the toolbar is located on top of. 
	 * It will have the graph set as its top level container.
	 * @param graph The graph to work on.
	 */ 
	public TextPropertiesToolbar(LxAbstractView view, LxAbstractGraph graph){
		// The name argument is never used; an empty name is passed on.
		this(view, graph, "", JToolBar.HORIZONTAL);
	}
	
	/**
	 * Constructs a new text toolbar with the specified orientation.
	 * @param view The view where the toolbar is located on top of.
	 * It will have the graph set as its top level container.
	 * @param graph The graph to work on.
	 * @param orientation This parameter should be one of the 
	 * constants JToolbar.VERTICAL or JToolbar.HORIZONTAL.
	 */ 
	public TextPropertiesToolbar(LxAbstractView view, 
		LxAbstractGraph graph, int orientation){
		this(view, graph, "", orientation);
	}
	
	/**
	 * Constructs a new text toolbar with horizontal orientation.
	 * @param view The view where the toolbar is located on top of. 
	 * It will have the graph set as its top level container.
	 * @param graph The graph to work on. 
	 * @param name The name of the toolbar (not used).
	 */ 
	public TextPropertiesToolbar(LxAbstractView view, 
		LxAbstractGraph graph, String name){
		this(view, graph, "", JToolBar.HORIZONTAL);
	}
	
	/**
	 * Constructs a new text toolbar with the specified orientation.
	 * @param view The view where the toolbar is located on top of. 
	 * It will have the graph set as its top level container.
	 * @param graph The graph to work on.
	 * @param name The name of the toolbar (not used).
	 * @param orientation This parameter should be one of the 
	 * constants JToolbar.VERTICAL or JToolbar.HORIZONTAL.
	 */ 
	public TextPropertiesToolbar(LxAbstractView view, LxAbstractGraph graph, 
		String name, int orientation){
		super(orientation);
		setFloatable(false);
		_graph = graph;
		_view = view;
		createGUI();
	}
	
	/**
	 * This method is called each time the selection of the graph changes.
	 * If no text is selected, the toolbar will be disabled.
	 */
	public void updateToolbar(){
		// Clearing this first reopens the item listener, so selection events arriving from here on
		// schedule a fresh update instead of being dropped.
		_updatingToolbar = false;
		int selected = _graph.getSelectedObjectCount();
		boolean _selection = false;
		LxComponent node = null;
		int textFound = 0;
		// Only the first selected text object (single-line or area) supplies the values shown; any
		// further ones are ignored for display.
		for (int i=0; i<selected; i++){
			node = _graph.getSelectedObject(i);
			if (node instanceof LxAbstractText || 
				node instanceof LxAbstractTextArea) {
				_selection = true;
				textFound = i;
				break;
			}
		}
		_fontList.setEnabled(_selection);
		_fontSize.setEnabled(_selection);
		_boldButton.setEnabled(_selection);
		_italicButton.setEnabled(_selection);
		_textField.setEnabled(_selection);
		if (_selection) {
			// Only a fallback; the node found above is always one of the two text types and
			// replaces it.
			Font theFont = Lx.getDefaultFont();
			String fontSize = "";
			String labelText = null;
			node = _graph.getSelectedObject(textFound);
			if (node instanceof LxAbstractText) {
				theFont = ((LxAbstractText)node).getFont();	
				labelText = ((LxAbstractText)node).getText();
			}
			else if (node instanceof LxAbstractTextArea) {
				theFont = ((LxAbstractTextArea)node).getFont();	
				labelText = ((LxAbstractTextArea)node).getText();				
			}
			String family = theFont.getFamily();
			// Appending to an empty string gives the size in the same form as the combo items,
			// e.g. 12 becomes "12". A size outside 2 to 200 matches no entry and leaves the
			// current choice in place.
			fontSize += theFont.getSize();
			int style = theFont.getStyle();
			// we set the attributes to false because a setSelected 
			// for example of the font list (theoretically) should call
			// its action listener which would set the font again.
			// by setting it to false means no harm is possible.
			_setAttributes = false;         
			_fontList.setSelectedItem(family);        
			_fontSize.setSelectedItem(fontSize);
			if ((style & Font.BOLD) != 0)
				_boldButton.setSelected(true);
			else _boldButton.setSelected(false);
			if ((style & Font.ITALIC) != 0)
				_italicButton.setSelected(true);
			else _italicButton.setSelected(false);
			// A null text leaves whatever the field showed before.
			if (labelText != null)
				_textField.setText(labelText);
			// Re-enabled only after every widget is set, so the listeners fired above neither mark
			// change flags nor apply anything.
			_setAttributes = true;
		}
	}
	
	/**
	 * Creates the graphical user interface of this toolbar.
	 */ 
	private void createGUI(){
		
		// Selection changes?
		// The selection may change very often when several
		// new objects are selected!
		_graph.addItemListener(new ItemListener(){
			// Coalesces bursts of selection events: only the first schedules an update, and the
			// rest are dropped until updateToolbar runs on the event thread and clears the flag.
			public void itemStateChanged(ItemEvent event){
				if (!_updatingToolbar){
					_updatingToolbar = true;
					SwingUtilities.invokeLater(new Runnable(){
						public void run(){
							updateToolbar();
						}
					});
				}
			}
		});
		
		// Font name
		_fontNames = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		// setAttributes indexes _fontNames by the list's selected index, so the list model and
		// this array must stay in the same order.
		_fontList = new JComboBox(_fontNames);
		add(_fontList);
		_fontList.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				if (_setAttributes)
					_fontChanged = true;
				setAttributes();
			}
		});
		
		// Font size
		_fontSize = new JComboBox();
		add(_fontSize);
		// Sizes 2 to 200 as strings; setAttributes parses the selected item with Integer.parseInt,
		// so every item must stay a plain integer string.
		for (int i=2; i<201; i++){
			_fontSize.addItem(i+"");
		}
		_fontSize.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				if (_setAttributes)
					_sizeChanged = true;
				setAttributes();
			}   
		});
		
		// Separator
		addSeparator();
		
		// Bold / Italic
		_boldButton = new JButton(
			Resources.getIcon("com/gardaria/jloox/editor/images/Bold.gif")
		);
		_boldButton.setSelectedIcon(
			Resources.getIcon("com/gardaria/jloox/editor/images/Bold_s.gif")
		);
		_boldButton.setMargin(_margins);  
		add(_boldButton);  
		_boldButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				if (_setAttributes)
					_boldChanged = true;
				// JButton has no toggle behaviour, so the selected state is flipped by hand to
				// switch to the selected icon. The applied style does not depend on it: each
				// object's own bold setting is inverted.
				_boldButton.setSelected(!_boldButton.isSelected());
				setAttributes();
			}
		});
		_italicButton = new JButton(
			Resources.getIcon("com/gardaria/jloox/editor/images/Italic.gif")
		);
		_italicButton.setSelectedIcon(
			Resources.getIcon("com/gardaria/jloox/editor/images/Italic_s.gif")
		);
		_italicButton.setMargin(_margins);  
		add(_italicButton);  
		_italicButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				if (_setAttributes)
					_italicChanged = true;
				_italicButton.setSelected(!_italicButton.isSelected());
				setAttributes();
			}
		});
		
		// Separator
		addSeparator();
		
		// Text field
		_textField = new JTextArea(1,50);
		_textField.setLineWrap(true);
		_textField.addKeyListener(new KeyAdapter(){
			public void keyReleased(KeyEvent e){
				// Enter with no modifiers applies the text. On key release the newline is already
				// in the document, so the character just before the caret is removed first.
				if (e.getModifiers()==0){
					int keyCode = e.getKeyCode();
					if (keyCode==KeyEvent.VK_ENTER){
						_textField.replaceRange("", _textField.getCaretPosition()-1, _textField.getCaretPosition());
						_textChanged = true;
						setAttributes();
					}
				}
			}
		});
		JScrollPane pane = new JScrollPane(_textField);
		// Line wrap is on, so only vertical scrolling is offered.
		pane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		add(pane);
		AbstractButton button = new JButton(
			Resources.getIcon("com/gardaria/jloox/editor/images/Check.gif")
		);	  
		button.setMargin(_margins);  
		button.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				if (_setAttributes)
					_textChanged = true;
				setAttributes();
			}
		});
		add(button);
		button = new JButton(
			Resources.getIcon("com/gardaria/jloox/editor/images/Delete.gif")
		);
		button.setMargin(_margins);  
		button.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// Only clears the field; the selected objects keep their text, and empty text is
				// never applied.
				_textField.setText("");
			}
		});
		add(button); 
		_textField.addFocusListener(new FocusListener(){
			// Any visit to the field counts as a text change, so leaving it applies the field's
			// text to the selection even when it was not edited.
			public void focusGained(FocusEvent e){
				if (_setAttributes)
					_textChanged = true;
			}
			
			public void focusLost(FocusEvent e){
				setAttributes();
			}
		});
	}    
	
	/**
	 * Calling this method causes the change to be applied to all 
	 * selected objects. But only if the change has really been made 
	 * by the user (text field modified, font parameters modified ...).
	 */
	final void setAttributes(){
		// Ignored while updateToolbar is copying the selection into the widgets.
		if (!_setAttributes)
			return;
		String fontName = _fontNames[_fontList.getSelectedIndex()];
		int fontSize = Integer.parseInt((String)_fontSize.getSelectedItem());
		Font oldFont = null;
		Font newFont = null;
		String newFontString = _textField.getText();
		int selected = _graph.getSelectedObjectCount();
		boolean textAreaChanged = false;
		LxComponent lxElement = null;
		String newFormattedString = "";
		// Line breaks are dropped for single-line text objects, e.g. "ab\ncd" becomes "abcd"; text
		// areas get the raw field text.
		StringTokenizer tokenizer = new StringTokenizer(newFontString, "\n");
		while (tokenizer.hasMoreTokens()){
			newFormattedString += tokenizer.nextToken();
		}
		for (int i=0; i<selected; i++){
			lxElement = _graph.getSelectedObject(i);
			if (lxElement instanceof LxAbstractText 
				|| lxElement instanceof LxAbstractTextArea) {
				// Fonts are rebuilt only when one of the font flags was set by the user; otherwise
				// each object keeps its font.
				if (_fontChanged || _sizeChanged || _boldChanged || _italicChanged){
					if (lxElement instanceof LxAbstractText)
						oldFont = ((LxAbstractText)lxElement).getFont();
					else if (lxElement instanceof LxAbstractTextArea)
						oldFont = ((LxAbstractTextArea)lxElement).getFont();					
					oldFont.getFontName();
					int size = oldFont.getSize();
					int style = oldFont.getStyle();
					// A family change keeps each object's own style and size; size and style
					// changes are then layered on top.
					if (_fontChanged)
						newFont = new Font(fontName, style, size);
					else
						newFont = oldFont;
					if (_sizeChanged || _boldChanged || _italicChanged){
						if (_sizeChanged)
							size = fontSize;
						// Style toggles are relative to each object, so with one bold and one
						// plain object selected, pressing bold makes the first plain and the
						// second bold.
						if (_boldChanged){
							if (oldFont.isBold()) // Remove bold style
								style &= ~Font.BOLD; 
							else // Add bold style
								style |= Font.BOLD;
						}
						if (_italicChanged){
							if (oldFont.isItalic()) // Remove italic style
								style &= ~Font.ITALIC;
							else // Add italic style
								style |= Font.ITALIC;
						}
						newFont = newFont.deriveFont(style, size);     
					}
					if (lxElement instanceof LxAbstractText)
						((LxAbstractText)lxElement).setFont(newFont);
					else if (lxElement instanceof LxAbstractTextArea)
						((LxAbstractTextArea)lxElement).setFont(newFont);						
				}
				// Empty text is never applied, so the objects keep their text when the field is
				// cleared.
				if (_textChanged && newFontString != null &&
					!newFontString.equals("") && newFontString.length() != 0){
					if (lxElement instanceof LxAbstractText)
						((LxAbstractText)lxElement).setText(newFormattedString);
					else if (lxElement instanceof LxAbstractTextArea){
						textAreaChanged = true;
						((LxAbstractTextArea)lxElement).setText(newFontString);
					}
				}
			}
		}
		// When no text area received the text, the field is rewritten with the line-break-free
		// text and the caret moved back by one. With the caret at 0 that gives -1, which
		// setCaretPosition rejects; the exception is ignored.
		if (_textChanged && !textAreaChanged){
			int caret = _textField.getCaretPosition();
			_textField.setText(newFormattedString);
			try{
			    _textField.setCaretPosition(caret-1);
			}
			catch(Exception ex){}
		}
		// Flags are cleared after every pass, so the next call applies only changes flagged after
		// this one.
		_fontChanged = false;
		_sizeChanged = false;
		_boldChanged = false;
		_italicChanged = false;
		_textChanged = false;
	}
	
}
