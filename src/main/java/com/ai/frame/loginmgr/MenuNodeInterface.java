package com.ai.frame.loginmgr;

/**
 * A menu item as the application's getUserMenuNodeList hands it out.<br>
 * Top-level items carry MenuRootNode.ROOT_ID as their parent id.
 */
public interface MenuNodeInterface
{
    public long getId();

    public long getParentId();

    public String getName();

    public String getUrl();
}
