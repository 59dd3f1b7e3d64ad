/* Stand-in for the operator panel's connection core (not available): a user availability status
 * that an operator can give an extension. The stand-in never renames or retypes one, so it fires
 * no events of its own. */
package com.evleren.operatorpanel.connectioncoreplugin.model;

import org.eclipse.jface.util.IPropertyChangeListener;

public class UserAvailabilityStatus extends ModelObject implements Comparable<UserAvailabilityStatus>
{

    public enum Type
    {
        AVAILABLE, UNAVAILABLE, AWAY, OUT
    }

    private final String name;
    private final Type type;

    UserAvailabilityStatus(String name, Type type)
    {
        this.name = name;
        this.type = type;
    }

    public String getName()
    {
        return name;
    }

    public Type getType()
    {
        return type;
    }

    /** By type (available first), then by name. */
    public int compareTo(UserAvailabilityStatus other)
    {
        int order = type.compareTo(other.type);
        return order != 0 ? order : name.compareToIgnoreCase(other.name);
    }

    public void addUserAvailabilityStatusModificationListener(IPropertyChangeListener listener)
    {
        addListenerObject(listener);
    }

    public void removeUserAvailabilityStatusModificationListener(IPropertyChangeListener listener)
    {
        removeListenerObject(listener);
    }

}
