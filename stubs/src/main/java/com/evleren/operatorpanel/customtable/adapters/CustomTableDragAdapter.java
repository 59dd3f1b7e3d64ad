/* Stand-in for the operator panel's custom table widget (not available): says whether and what a row of a
 * column can be dragged as, with the transfer that carries it and the image shown while dragging. */
package com.evleren.operatorpanel.customtable.adapters;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

public abstract class CustomTableDragAdapter
{

    public abstract boolean canDrag(Object obj);

    public abstract Object getDragObject(Object obj);

    public abstract Image getDragImage(Object obj);

    public abstract Point getDragImageOffset(Object obj, Image image);

    public abstract ByteArrayTransfer getTransferType(Object obj);

}
