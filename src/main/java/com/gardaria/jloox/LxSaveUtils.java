/*
 * Reads and writes whole graph files, using static state that only lasts for one call.
 * writeComponents fills _written with a reference for every component, nested groups included,
 * before any component saves itself. A component's saveAsJLX can then call writeReference or
 * getSharer for components on either side of it. readGraph records _base, lets each component read
 * itself and adds it to the graph, then runs the deferred post-processing work. That work can
 * resolve references with getComponentByReference, because by then every component is in the
 * graph. The primitive readers and writers must be called in exactly the order the matching writer
 * used.
 */
package com.gardaria.jloox;

import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * The graph file format (extension jlx). A file is the tag "JLX", the version, the number of
 * components, then for each component its class name and what its saveAsJLX writes. Numbers are
 * big-endian, strings UTF-8 with their length (-1 for null), and each part ends with a marker
 * that reading checks. A component is referred to by its index among the components of the file;
 * an element of a group by its group's reference, a slash and its index in the group.
 */
public final class LxSaveUtils
{
    /** The version written in new files. */
    public static final String VERSION = "3.6.0";
    private static final String TAG = "JLX";
    /**
     * Every part ends with this byte, and readEndOfPart rejects any other byte, so a reader and
     * writer that disagree on a part's layout fail at once.
     */
    private static final int END_OF_PART = 0x1F;

    /** The post-processings of the file being read: {order, PostProcessing}. */
    private static final Vector _postProcessings = new Vector();
    /** The index of the first component of the file being read in its graph. */
    private static int _base = 0;
    /**
     * The references of the components of the file being written, in the order they are written:
     * a component's index in the file, and an element of a group its group's reference, a slash
     * and its index in the group.
     */
    private static java.util.Map<LxComponent, String> _written = null;

    /**
     * Work done once every component of the file has been read, such as joining references.
     */
    public interface PostProcessing
    {
        /**
         * An IOException thrown here stops readGraph, and its finally block drops the work still
         * queued.
         */
        void run() throws IOException;
    }

    private LxSaveUtils()
    {
    }

    // ---------------------------------------------------------------- graphs

    static void writeGraph(LxAbstractGraph graph, OutputStream out) throws IOException
    {
        // The graph's own speed is passed, so it is stored in the header.
        writeComponents(graph.getComponents(), graph.getAnimationSpeed(), out);
    }

    static void writeComponents(LxComponent[] components, OutputStream out) throws IOException
    {
        // Writes speed 0. readGraph reads 0 as no speed and leaves the target graph's speed
        // unchanged.
        writeComponents(components, 0, out);
    }

    /**
     * Writes <code>components</code> as a graph file, with the animation speed of their graph (0
     * for none); references to components outside them are written as null.
     */
    static synchronized void writeComponents(LxComponent[] components, double speed, OutputStream out) throws IOException
    {
        // A LinkedHashMap keeps insertion order, which getSharer uses as the write order.
        _written = new java.util.LinkedHashMap<>();
        // References are assigned before any component is written, so a component can refer to one
        // written after it.
        _reference(components, "");
        try
        {
            writeString(out, TAG);
            writeString(out, VERSION);
            writeInt(out, components.length);
            writeDouble(out, speed);
            writeEndOfPart(out);
            for(int i = 0; i < components.length; i++)
            {
                // The class name lets newComponent rebuild the component by reflection when the
                // file is read.
                writeString(out, components[i].getClass().getName());
                components[i].saveAsJLX(out);
            }
            out.flush();
        }
        finally
        {
            // The map is cleared in finally, so references from a failed write never reach later
            // writeReference or getSharer calls.
            _written = null;
        }
    }

    private static void _reference(LxComponent[] components, String prefix)
    {
        for(int i = 0; i < components.length; i++)
        {
            // A group is put before its elements, so the map's order is a depth-first walk. For
            // example, a group at index 2 with three elements gives them "2/0", "2/1" and "2/2".
            _written.put(components[i], prefix + i);
            if(components[i] instanceof LxAbstractGroup)
                _reference(((LxAbstractGroup)components[i]).getComponents(), prefix + i + "/");
        }
    }

    static synchronized void readGraph(LxAbstractGraph graph, InputStream in) throws IOException
    {
        // The tag is checked first, so other data is rejected before any count or component is
        // read.
        if(!TAG.equals(readString(in)))
            throw new IOException("Not a graph file");
        String version = readString(in);
        int count = readInt(in);
        // Only files from 3.6.0 on hold a speed; older headers go straight to the end-of-part
        // marker.
        double speed = isVersionAtLeast(version, "3.6.0") ? readDouble(in) : 0;
        readEndOfPart(in);
        // New components are appended after those already in the graph, so reference 0 of this
        // file is graph index _base.
        _base = graph.getComponentCount();
        // The speed of a whole graph read, not that of components pasted or inserted.
        if(speed > 0 && _base == 0)
            graph.setAnimationSpeed(speed);
        // Work left by an earlier read is dropped before this file queues its own.
        _postProcessings.removeAllElements();
        try
        {
            for(int i = 0; i < count; i++)
            {
                // Each component reads itself and is added before the next is read. A component
                // that refers to a later one must therefore defer the lookup through
                // addPostProcessing.
                LxComponent component = newComponent(readString(in));
                component.readFromJLX(in, version);
                graph.add(component);
            }
            // Lower orders run first, and equal orders in the order they were added.
            for(int order = 0; !_postProcessings.isEmpty(); order++)
            {
                // Each pass runs every entry whose order is at most the pass number. i advances
                // only past skipped entries, because a removal shifts the next entry into slot i.
                // Work added while running goes to the end and runs in this pass if its order
                // allows, else in a later one. Example: orders 1, 0, 1 run the 0 in pass 0, then
                // both 1s in pass 1, in the order they were added. A negative order runs in pass
                // 0.
                for(int i = 0; i < _postProcessings.size(); )
                {
                    Object[] entry = (Object[])_postProcessings.elementAt(i);
                    if(((Integer)entry[0]).intValue() > order)
                    {
                        i++;
                        continue;
                    }
                    _postProcessings.removeElementAt(i);
                    ((PostProcessing)entry[1]).run();
                }
            }
        }
        finally
        {
            // The queue is cleared even after a failure, so no stale work runs during a later
            // read.
            _postProcessings.removeAllElements();
        }
    }

    /** A new component of the class named <code>name</code>, to read from a file. */
    static LxComponent newComponent(String name) throws IOException
    {
        try
        {
            // The class is loaded without being initialised, must be an LxComponent subclass, and
            // is built with its no-argument constructor. That constructor is made accessible, so a
            // non-public one works too.
            java.lang.reflect.Constructor c = Class.forName(name, false, LxSaveUtils.class.getClassLoader()).asSubclass(LxComponent.class).getDeclaredConstructor();
            c.setAccessible(true);
            return (LxComponent)c.newInstance();
        }
        catch(Exception e)
        {
            // Any failure, such as an unknown class, a class that is not a component, or a
            // constructor that throws, becomes an IOException naming the class.
            throw new IOException("Cannot create a " + name + ": " + e);
        }
    }

    /** Whether a file of <code>version</code> was written by version <code>since</code> or later. */
    public static boolean isVersionAtLeast(String version, String since)
    {
        // Compares the dotted numbers part by part, and a part missing from version counts as 0.
        // "3.5.2" against "3.6.0" differs at 5 against 6 and gives false. "3.6" against "3.6.0"
        // gives true. Extra parts of version beyond those of since are ignored.
        String[] v = version.split("\\."), s = since.split("\\.");
        for(int i = 0; i < s.length; i++)
        {
            // A part that is not a number makes Integer.parseInt throw NumberFormatException.
            int a = i < v.length ? Integer.parseInt(v[i]) : 0, b = Integer.parseInt(s[i]);
            if(a != b)
                return a > b;
        }
        return true;
    }

    /**
     * The first component of the file written before <code>c</code>, inside groups too, whose
     * <code>part</code>, such as its style, is the same object as that of <code>c</code>, or null.
     */
    static LxComponent getSharer(LxComponent c, java.util.function.Function<LxComponent, Object> part)
    {
        // Walks the written components in write order and remembers the first whose part is the
        // same object (==, not equals) as that of c. When the walk reaches c it returns that
        // match, so only earlier components count. With write order A, B, C, where A and C share
        // one style object, C gives A and A gives null.
        Object shared = part.apply(c);
        LxComponent sharer = null;
        // Outside writeComponents the map is null and the walk is empty, so the result is null.
        for(LxComponent w : _written == null ? java.util.Collections.<LxComponent>emptySet() : _written.keySet())
        {
            if(w == c)
                return sharer;
            if(sharer == null && part.apply(w) == shared)
                sharer = w;
        }
        // Reached only when c is not among the written components.
        return null;
    }

    public static void addPostProcessing(PostProcessing p)
    {
        // Order 0 runs in the first pass of readGraph.
        addPostProcessing(0, p);
    }

    /** Adds work to run, by increasing <code>order</code>, once the whole file is read. */
    public static void addPostProcessing(int order, PostProcessing p)
    {
        // The order and the work are stored as a pair in the shared vector; readGraph drains it
        // and clears it both before and after a read.
        _postProcessings.addElement(new Object[] { Integer.valueOf(order), p });
    }

    // ---------------------------------------------------------------- references

    public static void writeReference(OutputStream out, LxComponent component) throws IOException
    {
        // A component outside the written set, or a call outside writeComponents, writes a null
        // string as length -1 alone.
        writeString(out, _written == null ? null : _written.get(component));
    }

    public static String readReference(InputStream in) throws IOException
    {
        return readString(in);
    }

    /** The component that <code>reference</code> names in the file read into <code>graph</code>. */
    public static LxComponent getComponentByReference(LxAbstractGraph graph, String reference) throws IOException
    {
        if(reference == null || graph == null)
            return null;
        try
        {
            // With _base 5, "2/1" resolves to graph component 7, then to element 1 of that group.
            // _base is added only to the first part, because group indexes are local to each
            // group.
            String[] path = reference.split("/");
            LxComponent c = graph.getComponent(_base + Integer.parseInt(path[0]));
            for(int i = 1; i < path.length; i++)
                c = ((LxAbstractGroup)c).getComponent(Integer.parseInt(path[i]));
            return c;
        }
        catch(RuntimeException e)
        {
            // A runtime failure, such as a part that is not a number or a cast of an element that
            // is not a group, becomes an IOException.
            throw new IOException("Bad reference " + reference);
        }
    }

    static void writeHandle(OutputStream out, LxHandle handle) throws IOException
    {
        // A handle is written as its component's reference followed by its index among that
        // component's handles; a null handle writes null and -1.
        LxComponent c = handle == null ? null : handle.getComponent();
        writeReference(out, c);
        writeInt(out, c == null ? -1 : c.getHandleIndex(handle));
    }

    static LxHandle getHandleByReference(LxAbstractGraph graph, String reference, int index) throws IOException
    {
        LxComponent c = getComponentByReference(graph, reference);
        // Returns null rather than failing for a null or unresolved component, or for an index
        // outside the component's handles, such as the -1 written for no handle.
        return c == null || index < 0 || index >= c.getHandleCount() ? null : c.getHandle(index);
    }

    // ---------------------------------------------------------------- primitives

    public static void writeEndOfPart(OutputStream out) throws IOException
    {
        out.write(END_OF_PART);
    }

    public static void readEndOfPart(InputStream in) throws IOException
    {
        if(_read(in) != END_OF_PART)
            throw new IOException("Corrupted graph file: end of part expected");
    }

    public static void writeInt(OutputStream out, int v) throws IOException
    {
        // Writes big-endian, most significant byte first. OutputStream.write keeps only the low 8
        // bits, so each shift picks out one byte: 0x01020304 writes 1, 2, 3, 4.
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    public static int readInt(InputStream in) throws IOException
    {
        // Java evaluates the operands left to right, so the first byte read becomes the most
        // significant. Four 0xFF bytes give -1.
        return (_read(in) << 24) | (_read(in) << 16) | (_read(in) << 8) | _read(in);
    }

    public static void writeDouble(OutputStream out, double v) throws IOException
    {
        // The 64 bits are split into two ints, high half first.
        long bits = Double.doubleToLongBits(v);
        writeInt(out, (int)(bits >>> 32));
        writeInt(out, (int)bits);
    }

    public static double readDouble(InputStream in) throws IOException
    {
        // The sign of the high int is pushed out by the shift by 32. The low int is masked so that
        // its sign extension cannot overwrite the high bits.
        long high = readInt(in);
        long low = readInt(in) & 0xFFFFFFFFL;
        return Double.longBitsToDouble((high << 32) | low);
    }

    public static void writeBoolean(OutputStream out, boolean v) throws IOException
    {
        out.write(v ? 1 : 0);
    }

    public static boolean readBoolean(InputStream in) throws IOException
    {
        // Any non-zero byte reads as true.
        return _read(in) != 0;
    }

    /** Writes the values; the reader must know how many there are. */
    public static void writeBooleanArray(OutputStream out, boolean[] v) throws IOException
    {
        for(int i = 0; i < v.length; i++)
            writeBoolean(out, v[i]);
    }

    public static boolean[] readBooleanArray(InputStream in, int n) throws IOException
    {
        // n must equal the count that was written; a negative n makes the array creation throw.
        boolean[] v = new boolean[n];
        for(int i = 0; i < n; i++)
            v[i] = readBoolean(in);
        return v;
    }

    public static void writeString(OutputStream out, String s) throws IOException
    {
        // Null is written as length -1 alone, which readString turns back into null. An empty
        // string writes length 0.
        if(s == null)
        {
            writeInt(out, -1);
            return;
        }
        // The length counts UTF-8 bytes, not chars: "é" is one char but two bytes.
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        writeInt(out, bytes.length);
        out.write(bytes);
    }

    public static String readString(InputStream in) throws IOException
    {
        int n = readInt(in);
        if(n < 0)
            return null;
        byte[] bytes = new byte[n];
        // InputStream.read may return fewer bytes than asked, so the loop repeats until n bytes
        // have arrived. Reaching the end of the stream first is an EOFException.
        for(int read = 0; read < n; )
        {
            int r = in.read(bytes, read, n - read);
            if(r < 0)
                throw new EOFException();
            read += r;
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * Writes a paint: none, a colour, or a fill pattern of Lx with its two colours.
     */
    static void writePaint(OutputStream out, Paint paint) throws IOException
    {
        int pattern = Lx.getFillPattern(paint);
        // No paint, or a paint that is not a Color and that Lx reports as empty, is written as -1
        // alone.
        if(paint == null || (pattern == Lx.FILL_EMPTY && !(paint instanceof Color)))
            writeInt(out, -1);
        else if(pattern == Lx.FILL_BACK || pattern == Lx.FILL_FORE || pattern == Lx.FILL_GRADIENT || pattern == Lx.FILL_CUSTOM)
        {
            // Background, foreground, gradient and custom fills are all saved as one colour under
            // the FILL_BACK code. A Color saves its own RGB, and any other paint saves the
            // background colour Lx gives for it, so these paints read back as plain colours.
            writeInt(out, Lx.FILL_BACK);
            writeInt(out, paint instanceof Color ? ((Color)paint).getRGB() : Lx.getFillBackgroundColor(paint).getRGB());
        }
        else
        {
            // Every other pattern keeps its code and both colours, foreground first.
            writeInt(out, pattern);
            writeInt(out, Lx.getFillForegroundColor(paint).getRGB());
            writeInt(out, Lx.getFillBackgroundColor(paint).getRGB());
        }
    }

    static Paint readPaint(InputStream in) throws IOException
    {
        int pattern = readInt(in);
        if(pattern < 0)
            return null;
        // FILL_BACK is followed by one colour and every other code by two, matching writePaint.
        // The true flag keeps the alpha that getRGB wrote.
        if(pattern == Lx.FILL_BACK)
            return new Color(readInt(in), true);
        Color fg = new Color(readInt(in), true);
        Color bg = new Color(readInt(in), true);
        return Lx.getFillPatternPaint(pattern, fg, bg);
    }

    static void writeFont(OutputStream out, Font font) throws IOException
    {
        // Stores the name, the style bits and the integer point size, so any fractional size is
        // lost.
        writeString(out, font.getName());
        writeInt(out, font.getStyle());
        writeInt(out, font.getSize());
    }

    static Font readFont(InputStream in) throws IOException
    {
        // Arguments are evaluated left to right, so the name, style and size are read in the order
        // writeFont wrote them.
        return new Font(readString(in), readInt(in), readInt(in));
    }

    /** Writes the segments of a shape. */
    static void writeShape(OutputStream out, Shape shape) throws IOException
    {
        // Six slots hold the most coordinates any segment uses, which is a cubic.
        double[] c = new double[6];
        for(PathIterator i = shape.getPathIterator(null); !i.isDone(); i.next())
        {
            int type = i.currentSegment(c);
            // Each segment is written as its type code followed by as many coordinates as
            // _coordinates gives; -1 ends the shape.
            writeInt(out, type);
            for(int j = 0; j < _coordinates(type); j++)
                writeDouble(out, c[j]);
        }
        writeInt(out, -1);
    }

    static Shape readShape(InputStream in) throws IOException
    {
        GeneralPath p = new GeneralPath();
        double[] c = new double[6];
        // Any negative type code ends the shape.
        for(int type = readInt(in); type >= 0; type = readInt(in))
        {
            for(int j = 0; j < _coordinates(type); j++)
                c[j] = readDouble(in);
            // Coordinates are narrowed to float. Any type not matched below, SEG_CLOSE included,
            // closes the subpath.
            if(type == PathIterator.SEG_MOVETO)
                p.moveTo((float)c[0], (float)c[1]);
            else if(type == PathIterator.SEG_LINETO)
                p.lineTo((float)c[0], (float)c[1]);
            else if(type == PathIterator.SEG_QUADTO)
                p.quadTo((float)c[0], (float)c[1], (float)c[2], (float)c[3]);
            else if(type == PathIterator.SEG_CUBICTO)
                p.curveTo((float)c[0], (float)c[1], (float)c[2], (float)c[3], (float)c[4], (float)c[5]);
            else
                p.closePath();
        }
        return p;
    }

    private static int _coordinates(int type)
    {
        // SEG_CLOSE takes 0, quadratic 4, cubic 6, and moveTo, lineTo and any other code 2.
        // writeShape and readShape both rely on this count to stay in step.
        return type == PathIterator.SEG_CLOSE ? 0 : type == PathIterator.SEG_QUADTO ? 4 : type == PathIterator.SEG_CUBICTO ? 6 : 2;
    }

    private static int _read(InputStream in) throws IOException
    {
        // End of stream becomes an EOFException, so a multi-byte value never takes in the -1 that
        // read returns.
        int b = in.read();
        if(b < 0)
            throw new EOFException();
        return b;
    }
}
