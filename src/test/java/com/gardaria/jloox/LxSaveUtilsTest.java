/*
 * Round-trip tests for the JLX form. Each test builds an LxGraph, writes it with saveAsJLX and
 * reads it back into a fresh graph, from a stream or, in one test, from a temporary file's URL.
 * The tests then compare kinds, geometry, style and the references between components by index.
 * One test checks that a corrupt stream throws IOException, and the last checks link ends on a
 * live graph without saving.
 */
package com.gardaria.jloox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.gardaria.jloox.layout.LxTreeLayout;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.Test;

public class LxSaveUtilsTest
{
    @Test
    public void aGraphWithLinksAndALayoutReadsBackTheSame() throws IOException
    {
        LxGraph graph = new LxGraph();
        LxRectangle a = new LxRectangle(new Rectangle2D.Double(10, 20, 30, 40));
        a.setPaint(Color.red);
        a.setLineThickness(3);
        a.setName("a");
        LxRectangle b = new LxRectangle(new Rectangle2D.Double(200, 20, 30, 40));
        graph.add(a);
        graph.add(b);
        LxLink link = new LxLink(a.getHandle(0), b.getHandle(0));
        link.setLabel("ab");
        graph.add(link);
        // The layout reads back as the fourth component, at index 3 after the rectangles and the
        // link, so creating it with graph makes it part of what is saved.
        LxTreeLayout tree = new LxTreeLayout(graph, new Rectangle2D.Double(0, 0, 500, 400));
        tree.add(a);
        tree.add(b);
        tree.setRoot(a);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        graph.saveAsJLX(out);
        LxGraph copy = new LxGraph();
        copy.readFromJLX(new ByteArrayInputStream(out.toByteArray()));

        assertEquals(4, copy.getComponentCount());
        LxRectangle a2 = (LxRectangle)copy.getComponent("a");
        assertEquals(a.getBounds2D(), a2.getBounds2D());
        assertEquals(Color.red, a2.getPaint());
        assertEquals(3.0, a2.getLineThickness(), 0);
        LxAbstractLink link2 = (LxAbstractLink)copy.getComponent(2);
        // assertSame shows the link's ends are rebuilt onto the copied rectangles' handles; order
        // is kept, so b sits at index 1 and the link at 2.
        assertSame(a2.getHandle(0), link2.getHandle1());
        assertSame(copy.getComponent(1).getHandle(0), link2.getHandle2());
        assertEquals("ab", link2.getLabel());
        LxTreeLayout tree2 = (LxTreeLayout)copy.getComponent(3);
        assertEquals(2, tree2.getComponentCount());
        assertSame(a2, tree2.getComponent(0));
        assertEquals(0, tree2.run());
    }

    @Test
    public void everyKindReadsBackWithItsGeometryAndStyle() throws IOException
    {
        LxGraph graph = new LxGraph();
        LxCircle circle = new LxCircle(new Rectangle2D.Double(5, 5, 50, 30));
        circle.setLineDashes(Lx.getPredefinedDashes(Lx.LINE_DASHED));
        circle.setTransparency(0.5f);
        circle.setArc(30, 90);
        circle.setShadow(4, true);
        LxRectangle rounded = new LxRectangle(new Rectangle2D.Double(5, 50, 40, 20));
        rounded.setCorners(8, 6);
        LxMultiState states = new LxMultiState();
        states.setStates(new String[] { "a", "b" });
        states.setValue(1);
        LxDigit digit = new LxDigit();
        digit.setVariable(new LxVariable(5, 9, 7));
        LxPolyline poly = new LxPolyline(new double[] { 0, 0, 40, 30, 80, 0 });
        LxText text = new LxText("Hi");
        text.setFont(new java.awt.Font("Serif", java.awt.Font.BOLD, 20));
        text.setCenter(100, 100);
        LxLine line = new LxLine(1, 2, 30, 40);
        LxComponent[] all = { circle, poly, text, line, new LxAbstractReference(circle), rounded, states, digit };
        for(int i = 0; i < all.length; i++)
            graph.add(all[i]);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        graph.saveAsJLX(out);
        LxGraph copy = new LxGraph();
        // Reading through read(URL) on a temporary file covers the URL path instead of
        // readFromJLX.
        copy.read(writeTemp(out.toByteArray()));
        for(int i = 0; i < all.length; i++)
        {
            // Class and bounds are compared by index, so the copy must keep the add order.
            assertSame(all[i].getClass(), copy.getComponent(i).getClass());
            assertEquals(all[i].getBounds2D(), copy.getComponent(i).getBounds2D());
        }
        assertEquals(0.5f, ((LxElement)copy.getComponent(0)).getTransparency(), 0);
        assertEquals(Lx.LINE_DASHED, Lx.getPredefinedDashesIndex(((LxElement)copy.getComponent(0)).getLineDashes()));
        // The six coordinates given to the polyline make three points.
        assertEquals(3, ((LxPolyline)copy.getComponent(1)).getPoints().length);
        assertEquals(text.getFont(), ((LxText)copy.getComponent(2)).getFont());
        // The reference must resolve to the copy's circle at index 0, not to the original.
        assertSame(copy.getComponent(0), ((LxAbstractReference)copy.getComponent(4)).getReference());
        LxCircle circle2 = (LxCircle)copy.getComponent(0);
        assertEquals(90, circle2.getExtent(), 0);
        assertEquals(30, circle2.getStartAngle(), 0);
        assertEquals(4, circle2.getShadowThickness(), 0);
        assertTrue(circle2.isShadowInverted());
        assertEquals(8, ((LxRectangle)copy.getComponent(5)).getCornerWidth(), 0);
        assertEquals(6, ((LxRectangle)copy.getComponent(5)).getCornerHeight(), 0);
        // Value 1 selects the second state, "b".
        assertEquals("b", ((LxMultiState)copy.getComponent(6)).getStates()[((LxMultiState)copy.getComponent(6)).getValue()]);
        LxVariable v = ((LxDigit)copy.getComponent(7)).getVariable();
        assertEquals(5, v.getMin(), 0);
        assertEquals(9, v.getMax(), 0);
        assertEquals(7, v.getValue(), 0);
    }

    private static java.net.URL writeTemp(byte[] bytes) throws IOException
    {
        java.io.File f = java.io.File.createTempFile("graph", ".jlx");
        // The file is removed when the JVM exits, not when the test ends.
        f.deleteOnExit();
        java.nio.file.Files.write(f.toPath(), bytes);
        return f.toURI().toURL();
    }

    @Test
    public void aDamagedFileIsRefused()
    {
        try
        {
            // A stream that is not a saved graph must end in IOException; fail() is reached only
            // if reading returns normally.
            new LxGraph().readFromJLX(new ByteArrayInputStream(new byte[] { 0, 0, 0, 3, 'X', 'Y', 'Z' }));
            fail();
        }
        catch(IOException expected)
        {
        }
    }

    @Test
    public void linkEndsFollowTheirHandles()
    {
        LxGraph graph = new LxGraph();
        LxRectangle a = new LxRectangle(new Rectangle2D.Double(0, 0, 20, 20));
        LxRectangle b = new LxRectangle(new Rectangle2D.Double(100, 0, 20, 20));
        graph.add(a);
        graph.add(b);
        LxLink link = new LxLink(a.getHandle(0), b.getHandle(0));
        graph.add(link);
        // b's handle 0 follows its centre, so the link's second path point lands on the new centre
        // (110, 200).
        b.setCenter(110, 200);
        assertEquals(new java.awt.geom.Point2D.Double(110, 200), link.getPathPoint(1));
        link.setStartOnBorder(true);
        // The line from a's centre (10, 10) toward (110, 200) leaves a through its bottom edge,
        // and a spans 0 to 20, so the start's y is 20.
        assertEquals(20.0, link.getPathPoint(0).getY(), 1e-6);
        assertTrue(graph.getLinks(b).length == 1 && graph.getLinks(b)[0] == link);
    }
}
