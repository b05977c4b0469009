/*
 * Pairs a localized title with the set of nodes gathered for a group of towns. getNumTowns returns
 * the size of that set, which counts distinct nodes rather than the town ids that were listed.
 */
package com.naver.sally.data;

import com.naver.map.model.InternationalName;
import com.naver.map.model.Node;

import java.util.HashSet;
import java.util.Set;

public class TownGroup {
    private InternationalName fTitle;
    private Set<Node> fNodes = new HashSet<Node>();

    public TownGroup(InternationalName title, Set<Node> nodes){
        fTitle = title;
        fNodes = nodes;
    }
    public int getNumTowns() {
        return fNodes.size();
    }
    public Set<Node> getNodes(){
        return fNodes;
    }
    public InternationalName getTitle() {
        return fTitle;
    }
}
