/* Stand-in for the operator panel's drag and drop transfers (not available): the common part. A
 * dragged model object stays in this process: javaToNative keeps it in the transfer (each transfer is
 * a singleton, so this is one slot per type) and sends a one-byte marker; nativeToJava hands it back. */
package com.evleren.operatorpanel.connectioncoreplugin.draganddrop;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

abstract class ModelTransfer extends ByteArrayTransfer
{

    private static final byte[] MARKER = { 1 };

    private final Class<?> payload;
    private final String typeName = getClass().getName();
    private final int typeId = registerType(typeName);
    private Object dragged;

    ModelTransfer(Class<?> payload)
    {
        this.payload = payload;
    }

    protected String[] getTypeNames()
    {
        return new String[] { typeName };
    }

    protected int[] getTypeIds()
    {
        return new int[] { typeId };
    }

    protected boolean validate(Object object)
    {
        return payload.isInstance(object);
    }

    protected void javaToNative(Object object, TransferData transferData)
    {
        dragged = object;
        super.javaToNative(MARKER, transferData);
    }

    protected Object nativeToJava(TransferData transferData)
    {
        return super.nativeToJava(transferData) == null ? null : dragged;
    }

}
