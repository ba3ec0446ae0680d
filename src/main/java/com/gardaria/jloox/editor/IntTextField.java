/*
 * A text field that accepts only text Integer.parseInt can read, with room for a number still
 * being typed. createDefaultModel installs a PlainDocument whose insertString builds the text as
 * it would read after each insertion and refuses any insertion that cannot be completed into an
 * int. isValid and getValue parse the whole current text. setNotifiedText replaces the text and
 * fires an action event.
 */
package com.gardaria.jloox.editor;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * A JTextField specialized to edit integer data.
 */
public class IntTextField
    extends JTextField
{
    public IntTextField( int value , int columns )
    {
        // The initial text goes through the validating document, so it is subject to the same
        // range limit as typed digits.
        super( "" + value , columns );
    }

    protected Document createDefaultModel()
    {
        return new IntInputValidation( this );
    }

    /**
     * A lone "-", which the document allows while typing, fails here.
     */
    public boolean isValid()
    {
        // Swing calls isValid while constructing the field, before its document exists.
        if( getDocument() == null )
            return super.isValid();
        try
        {
            Integer.parseInt( getText() );
            
            return true;
        }
        catch( NumberFormatException e )
        {
            return false;
        }
    }

    /**
     * Unparseable text, including an empty field or a lone "-", yields 0 rather than an exception.
     */
    public int getValue()
    {
        try
        {
            return Integer.parseInt( getText() );
        }
        catch( NumberFormatException e )
        {
            return 0;
        }
    }

    /**
     * Avoid any surprise: This method changes the text and notify any listener
     * of it !
     */
    public void setNotifiedText( String s )
    {
        // Text the document refuses leaves the field empty, and the action event is fired
        // regardless.
        super.setText( s );

        fireActionPerformed();
    }

    private static class IntInputValidation
        extends PlainDocument
    {
        /**
         * Outer class
         */
        private final IntTextField textField;

        private IntInputValidation( IntTextField textField )
        {
            this.textField = textField;
        }

        public void insertString( int offset , String str , AttributeSet a ) throws BadLocationException
        {
            if( str == null )
                return;

            // offset comes from Swing and lies within 0..getLength(), so both substrings are in
            // range.
            String oldString = getText( 0 , getLength() );

            String newString = oldString.substring( 0 , offset ) + str + oldString.substring( offset );

            try
            {
                // Appending "0" lets a lone "-" through as "-0". It also multiplies the value by
                // ten, so only values from -214748364 to 214748364 can be entered: "214748365"
                // becomes "2147483650", which overflows and is refused.
                Integer.parseInt( newString + "0" );

                super.insertString( offset , str , a );
            }
            catch( NumberFormatException e )
            {
                // do nothing
            }
        }
    }
}
