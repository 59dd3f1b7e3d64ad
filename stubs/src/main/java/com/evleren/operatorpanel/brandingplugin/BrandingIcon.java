/* Stand-in for the operator panel's branding plug-in (not available): the branding art is missing,
 * so the icon is a blank placeholder. */
package com.evleren.operatorpanel.brandingplugin;

import com.evleren.operatorpanel.themeplugin.model.ImageBank;

import org.eclipse.swt.graphics.Image;

public class BrandingIcon
{

    public static Image getBrandingImage()
    {
        return ImageBank.getImage("branding");
    }

}
