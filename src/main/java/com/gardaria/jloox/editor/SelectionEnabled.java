package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxComponent;

/**
 * An action that decides itself, from the selection, whether it is enabled.
 */
interface SelectionEnabled
{
    /** Called when the selected state of <code>changedItem</code> changed. */
    void recalcEnabled(LxComponent changedItem);
}
