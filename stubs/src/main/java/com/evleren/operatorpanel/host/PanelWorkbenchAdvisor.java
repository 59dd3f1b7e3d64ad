/* Stand-in for the operator panel's workbench advisor and perspective (not available): one window
 * with the panel's perspective, in which the panel opens the plug-ins' profile views. */
package com.evleren.operatorpanel.host;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

public class PanelWorkbenchAdvisor extends WorkbenchAdvisor
{

    public static final String PERSPECTIVE_ID = "com.evleren.operatorpanel.host.perspective";

    public static class Perspective implements IPerspectiveFactory
    {

        public void createInitialLayout(IPageLayout layout)
        {
            layout.setEditorAreaVisible(false);
        }

    }

    public String getInitialWindowPerspectiveId()
    {
        return PERSPECTIVE_ID;
    }

    public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer)
    {
        configurer.setTitle("Operator panel");
        return new WorkbenchWindowAdvisor(configurer);
    }

}
