package com.gardaria.jloox;

import java.util.Vector;

/**
 * The ordered components of a layout manager; index 0 is the bottom of the stack.
 */
class Storage extends Vector
{
}
