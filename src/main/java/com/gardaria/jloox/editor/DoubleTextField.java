/*
 * A text field that accepts only text Double.parseDouble can read, with room for a number still
 * being typed. createDefaultModel installs a PlainDocument whose insertString builds the text as
 * it would read after each insertion and refuses any insertion that cannot be completed into a
 * number. isValid and getValue parse the whole current text. setNotifiedText replaces the text and
 * fires an action event.
 */
package com.gardaria.jloox.editor;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * A JTextField specialized to edit double data.
 */
public class DoubleTextField
    extends JTextField
{
    public DoubleTextField( double value, int columns )
    {
        // The initial text is the string form of value, such as "2.5" or "1.0E10", and it passes
        // through the validating document like typed text.
        super( "" + value, columns );
    }

    protected Document createDefaultModel()
    {
        return new DoubleInputValidation( this );
    }

    /**
     * Checks the whole current text, so partial entries the document let through, such as "-" or
     * "1e", fail here while "1." passes.
     */
    public boolean isValid()
    {
      // Swing calls isValid while constructing the field, before its document exists.
      if( getDocument() == null )
        return super.isValid();
      try
      {
        Double.parseDouble( this.getText() );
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
    public double getValue()
    {
      try
      {
        return Double.parseDouble( this.getText() );
      }
      catch( NumberFormatException e )
      {
        return 0;
      }
    }

    /** 
     * Avoid any surprise: This method changes the text and notify
     * any listener of it !
     */
    public void setNotifiedText( String s )
    {
        // setText goes through the validating document; text it refuses leaves the field empty,
        // and the action event is fired regardless.
        super.setText( s );
        fireActionPerformed();
    }

    /**
     * Vets every insertion, whether typed, pasted or set in code. Removals are not checked, so
     * deleting characters can leave text that isValid rejects.
     */
    private static class DoubleInputValidation
        extends PlainDocument
    {
        /** Outer class */
        private final DoubleTextField textField;

        private DoubleInputValidation( DoubleTextField textField )
        {
            this.textField = textField;
        }

        public void insertString( int offset , String str , AttributeSet a )
            throws BadLocationException
        {
            if( str == null )
                return;

            // offset comes from Swing and lies within 0..getLength(), so both substrings are in
            // range.
            String oldString = getText( 0 , getLength() );
            String newString =
                oldString.substring( 0 , offset )
                + str
                + oldString.substring( offset );
	    
            try
            {
                // Appending "0" lets partial numbers through: "-" becomes "-0", "3." becomes "3.0"
                // and "1e" becomes "1e0", all parseable, while "1x0" is refused. A refused
                // insertion is dropped and the text is left unchanged.
                Double.parseDouble( newString + "0" );
                super.insertString( offset , str , a );
            }
            catch( NumberFormatException e )
            {
                // Do nothing
            }
        }
    }
}
