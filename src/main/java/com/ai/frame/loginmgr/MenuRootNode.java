package com.ai.frame.loginmgr;

/**
 * The root of the menu tree; top-level menu items carry ROOT_ID as their parent id.
 */
public class MenuRootNode implements MenuNodeInterface
{
    public static final long ROOT_ID = -1;

    public long getId()
    {
        return ROOT_ID;
    }

    public long getParentId()
    {
        return ROOT_ID;
    }

    public String getName()
    {
        return "ROOT";
    }

    public String getUrl()
    {
        return "";
    }
}
