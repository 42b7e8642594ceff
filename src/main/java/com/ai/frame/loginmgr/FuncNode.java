/*
 * Builds a menu tree from MenuNodeInterface items: a parent node gathers its children through
 * addChild, and toXmlString renders the node and then each child recursively, depth-first, as
 * nested FuncNode elements.
 */
package com.ai.frame.loginmgr;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the menu tree: a menu item and its children in the order they were added.<br>
 * XML: &lt;FuncNode id="" parentId="" name="" url=""&gt;children&lt;/FuncNode&gt;
 */
public class FuncNode
{
    private MenuNodeInterface menuNode;

    private List children = new ArrayList();

    public FuncNode(MenuNodeInterface menuNode)
    {
        this.menuNode = menuNode;
    }

    public long getMenuID()
    {
        return menuNode.getId();
    }

    public long getParentId()
    {
        return menuNode.getParentId();
    }

    public void addChild(FuncNode child)
    {
        children.add(child);
    }

    public String toXmlString()
    {
        StringBuffer sb = new StringBuffer();
        // Ids are numbers and need no escaping; name and url go through escape, so a null name or
        // url becomes an empty attribute.
        sb.append("<FuncNode id=\"").append(getMenuID()).append("\" parentId=\"").append(getParentId())
                .append("\" name=\"").append(escape(menuNode.getName())).append("\" url=\"")
                .append(escape(menuNode.getUrl())).append("\">");
        // Children must form a tree, since a node reachable from itself would make this recursion
        // never end.
        for (int i = 0; i < children.size(); i++)
        {
            sb.append(((FuncNode) children.get(i)).toXmlString());
        }
        return sb.append("</FuncNode>").toString();
    }

    private static String escape(String s)
    {
        if (s == null)
        {
            return "";
        }
        // & must be replaced first; replacing it later would turn the &lt; just written into
        // &amp;lt;.
        return s.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\"", "&quot;");
    }
}
