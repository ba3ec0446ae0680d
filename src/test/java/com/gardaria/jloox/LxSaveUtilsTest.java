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
        assertSame(a2.getHandle(0), link2.getHandle1());
        assertSame(copy.getComponent(1).getHandle(0), link2.getHandle2());
        assertEquals("ab", link2.getLabel());
        LxTreeLayout tree2 = (LxTreeLayout)copy.getComponent(3);
        assertEquals(2, tree2.getComponentCount());
        assertSame(a2, tree2.getComponent(0));
        assertEquals(0, tree2.run());
    }

    @Test
    public void aDamagedFileIsRefused()
    {
        try
        {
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
        b.setCenter(110, 200);
        assertEquals(new java.awt.geom.Point2D.Double(110, 200), link.getPathPoint(1));
        link.setStartOnBorder(true);
        assertEquals(20.0, link.getPathPoint(0).getY(), 1e-6);
        assertTrue(graph.getLinks(b).length == 1 && graph.getLinks(b)[0] == link);
    }
}
