/*
 * Container of NMLModel entries that registers itself as a change listener on each model it holds.
 * Any model change then refires the container's own change, which refreshes its container key. The
 * updateListener spec on the list lets adopt and initialized rewire these registrations when the
 * list is replaced or reloaded.
 */
package com.naver.maroon.nml;

import com.naver.maroon.nml.util.NMLVisitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NMLModelContainer extends NMLContainer implements
        NMLChangeListener
{
    private static final long serialVersionUID = -4741390762506924590L;

    /**
     * Rewired by NMLObject.adopt and initialized, which remove and re-add this container as
     * listener on each element.
     */
    @NMLSpec(updateListener = true)
    private List<NMLModel> fModels = new ArrayList<NMLModel>();

    private String fDescription;

    private String fTitle;

    public List<NMLModel> getModels()
    {
        // Read-only view, so the add and remove methods stay the only way to keep listener
        // registration in step with the list.
        return Collections.unmodifiableList(fModels);
    }

    public void add(int index, NMLModel model)
    {
        fModels.add(index, model);
        // Adding the same model twice registers this listener twice, so one change of that model
        // fires the container twice.
        model.addNMLChangeListener(this);
        fireNMLChange();
    }

    public void add(NMLModel model)
    {
        if (fModels.add(model))
        {
            model.addNMLChangeListener(this);
            fireNMLChange();
        }
    }

    public void remove(NMLModel model)
    {
        if (fModels.remove(model))
        {
            // The listener is removed only when the model was present, so removing an unknown
            // model fires nothing.
            model.removeNMLChangeListener(this);
            fireNMLChange();
        }
    }

    public void setTitle(String title)
    {
        this.fTitle = title;
        fireNMLChange();
    }

    public String getDescription()
    {
        return fDescription;
    }

    public void setDescription(String description)
    {
        this.fDescription = description;
        fireNMLChange();
    }

    public String getTitle()
    {
        return fTitle;
    }

    @Override
    public String toString()
    {
        return fTitle;
    }

    @Override
    public void accept(NMLVisitor visitor)
    {
        // The visitor sees the container first and then each model in list order.
        visitor.visit(this);
        accept(visitor, fModels);
    }

    @Override
    public void nmlChanged(NMLObject nmlObject)
    {
        fireNMLChange();
    }
}
