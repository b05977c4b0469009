/*
 * A mutable tree node for parsed well-known text: a PARENT node holds a keyword and its ordered
 * children, while STRING and NUMBER nodes hold the text of a value. Creating a node with a parent
 * links it into that parent's children, which is how the parser builds the tree. The pull methods
 * read a child by position or find keyword children by name, ignoring case, and return null
 * instead of throwing when a child is missing or of another type. toString writes the subtree back
 * out as text.
 */
package com.naver.maroon.referencing.wkt;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class WKTNode implements Serializable {

    private static final long serialVersionUID = 1094298762856523475L;

    public static enum NodeType {

        PARENT, STRING, NUMBER
    };
    /**
     * Starts as PARENT, so a node made by the parser counts as a keyword node until its value is
     * classified.
     */
    private NodeType fType = NodeType.PARENT;
    private WKTNode fParent;
    private String fText;
    private List<WKTNode> fChildren;

    /**
     * Appends itself to the parent's list at once, so the order of children is the order of
     * creation.
     */
    public WKTNode(WKTNode parentNode, String text) {
        fParent = parentNode;
        fText = text;
        if (fParent != null) {
            fParent.addChild(this);
        }
    }

    public WKTNode(WKTNode parentNode) {
        this(parentNode, null);
    }

    /**
     * @param aParent the parent to set
     */
    public void setParent(WKTNode aParent) {
        // Only the reference changes: the node stays in its old parent's children and is not added
        // to the new parent's.
        fParent = aParent;
    }

    /**
     * @return the parent
     */
    public WKTNode getParent() {
        return fParent;
    }

    /**
     * @param aChild the child node to append
     */
    public void addChild(WKTNode aChild) {
        // The first child turns the node into a PARENT even if it had been classified as a value.
        if (fChildren == null) {
            fChildren = new ArrayList<WKTNode>();
            fType = NodeType.PARENT;
        }
        fChildren.add(aChild);
    }

    /**
     * @param aIndex index of child
     * @return the child at the specified index
     */
    public WKTNode getChildAt(int aIndex) {
        // Returns null when there are no children; an index out of range still throws from
        // List.get.
        return (fChildren == null) ? null : fChildren.get(aIndex);
    }

    public Iterator<WKTNode> iterator() {
        // Returns null for a node without children.
        return (fChildren == null) ? null : fChildren.iterator();
    }

    /**
     * @return the text
     */
    public String getText() {
        return fText;
    }

    /**
     * @param aText value to set text
     */
    public void setText(String aText) {
        fText = aText;
    }

    @Override
    public String toString() {

        StringBuffer sb = new StringBuffer();
        switch (fType) {
            case PARENT:

                // Writes keyword[child,child]; the helper's root, whose text is empty, prints as
                // [PROJCS[...]].
                sb.append(fText);
                sb.append('[');
                if (fChildren != null) {
                    int size = fChildren.size();
                    for (int i = 0; i < size; i++) {
                        if (i > 0) {
                            sb.append(',');
                        }
                        sb.append(fChildren.get(i));
                    }
                }
                sb.append(']');
                break;
            case STRING:
                sb.append('"');
                sb.append(fText);
                sb.append('"');
                break;
            case NUMBER:
                // Numbers are written back with their source text.
                sb.append(fText);

        }
        return sb.toString();

    }

    protected void setType(NodeType aType) {
        fType = aType;
    }

    protected NodeType getType() {
        return fType;
    }

    public List<WKTNode> getChildren() {
        // Returns the live list, or null for a node without children.
        return fChildren;
    }

    /**
     * Returns null when the index is out of range or the child is not a STRING, such as a number
     * or a nested keyword.
     */
    public String pullString(int aIndex) {
        if (fChildren == null || fChildren.size() <= aIndex) {
            return null;
        }
        WKTNode child = fChildren.get(aIndex);
        if (child.getType() == NodeType.STRING) {
            return child.getText();
        }
        return null;
    }

    public String pullNumber(int aIndex) {
        if (fChildren == null || fChildren.size() <= aIndex) {
            return null;
        }
        WKTNode child = fChildren.get(aIndex);
        if (child.getType() == NodeType.NUMBER) {
            return child.getText();
        }
        return null;
    }

    public WKTNode pullNode(int aIndex, String aText) {
        if (fChildren == null || fChildren.size() <= aIndex) {
            return null;
        }
        WKTNode child = fChildren.get(aIndex);
        if (child.getType() == NodeType.PARENT) {
            if (child.getText().equalsIgnoreCase(aText)) {
                return child;
            }
        }
        return null;
    }

    /**
     * Returns the first PARENT child whose keyword matches, ignoring case; placeholder children
     * with null text never match.
     */
    public WKTNode pullNode(String aText) {
        if (fChildren == null) {
            return null;
        }
        for (WKTNode child : fChildren) {
            if (child.getType() == NodeType.PARENT) {
                if (aText.equalsIgnoreCase(child.getText())) {
                    return child;
                }
            }
        }
        return null;
    }

    public List<WKTNode> pullNodes(String aText) {
        if (fChildren == null) {
            // Returns null, not an empty list, when there are no children; when there are children
            // but none match, the list is empty.
            return null;
        }
        List<WKTNode> results = new ArrayList<WKTNode>();
        for (WKTNode child : fChildren) {
            if (child.getType() == NodeType.PARENT) {
                if (aText.equalsIgnoreCase(child.getText())) {
                    results.add(child);
                }
            }
        }
        return results;
    }

    public double pullDouble(int aIndex) {
        // A missing or non-NUMBER child yields null, so Double.parseDouble throws
        // NullPointerException; text classified NUMBER only by a numeric prefix, such as 3abc,
        // throws NumberFormatException.
        return Double.parseDouble(pullNumber(aIndex));
    }

    public int pullInt(int aIndex) {
        // Integer.parseInt rejects null and decimals such as 1.5 with NumberFormatException.
        return Integer.parseInt(pullNumber(aIndex));
    }

    public float pullFloat(int aIndex) {
        return Float.parseFloat(pullNumber(aIndex));
    }

    public long pullLong(int aIndex) {
        return Long.parseLong(pullNumber(aIndex));
    }
}
