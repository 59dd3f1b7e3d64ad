/* Stand-in for the operator panel's drag and drop (not available): carries a dragged caller waiting in a queue
 * (Queue.QueueChannel). */
package com.evleren.operatorpanel.connectioncoreplugin.draganddrop;

import com.evleren.operatorpanel.connectioncoreplugin.model.Queue;

public class QueueCallTransfer extends ModelTransfer
{

    private static final QueueCallTransfer INSTANCE = new QueueCallTransfer();

    private QueueCallTransfer()
    {
        super(Queue.QueueChannel.class);
    }

    public static QueueCallTransfer getInstance()
    {
        return INSTANCE;
    }

}
