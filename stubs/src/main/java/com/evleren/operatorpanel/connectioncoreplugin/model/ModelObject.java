/* Stand-in for the operator panel's connection core (not available): what the model objects share, the
 * listeners the views register and the events fired to them. */
package com.evleren.operatorpanel.connectioncoreplugin.model;

import org.eclipse.core.commands.common.EventManager;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

abstract class ModelObject extends EventManager
{

    void fire(String property, Object oldValue, Object newValue)
    {
        for ( Object listener : getListeners() )
        {
            ((IPropertyChangeListener) listener).propertyChange(new PropertyChangeEvent(this, property, oldValue, newValue));
        }
    }

}
