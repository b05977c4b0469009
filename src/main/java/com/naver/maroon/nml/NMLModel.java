/*
 * Placeable model node holding a URI, model type, title, location and a 4x4 local transform built
 * up by scale, translate and axis rotations. Every mutator fires a change. The model key, a hash
 * of the JSON output, is recomputed only when that change actually reaches listeners.
 */
package com.naver.maroon.nml;

import com.naver.maroon.nml.util.NMLHelper;
import com.naver.maroon.nml.util.NMLVisitor;
import com.naver.maroon.util.Matrix;

import java.net.URI;

public class NMLModel extends NMLObject implements NMLSelectable
{
    private static final long serialVersionUID = 902540022625350403L;

    private double[] fLocation;

    /**
     * Starts as identity. scale, translate and the rotations compose onto it in place, so their
     * call order changes the result. getLocalMatrix returns this live array, and edits made
     * through it fire no change and leave the key stale.
     */
    private final double[] fLocalMatrix = new double[16];

    private String fTitle;

    private boolean fEnabled = true;

    private URI fURI;

    private ModelType fModelType;

    private int fModelKey;

    public NMLModel()
    {
        Matrix.setIdentityM(fLocalMatrix, 0);
    }

    public URI getURI()
    {
        return fURI;
    }

    public void setURI(URI uRI)
    {
        this.fURI = uRI;
        fireNMLChange();
    }

    public ModelType getModelType()
    {
        return fModelType;
    }

    public void setModelType(ModelType modelType)
    {
        this.fModelType = modelType;
        fireNMLChange();
    }

    public double[] getCenter()
    {
        // Returns the array passed to setLocation, unchanged.
        return fLocation;
    }

    public void setLocation(double[] location)
    {
        this.fLocation = location;
        fireNMLChange();
    }

    public double[] getLocalMatrix()
    {
        return fLocalMatrix;
    }

    public void setTitle(String title)
    {
        this.fTitle = title;
        fireNMLChange();
    }

    public String getTitle()
    {
        return fTitle;
    }

    public void scale(double x, double y, double z)
    {
        Matrix.scaleM(fLocalMatrix, 0, x, y, z);
        fireNMLChange();
    }

    public void translate(double x, double y, double z)
    {
        Matrix.translateM(fLocalMatrix, 0, x, y, z);
        fireNMLChange();
    }

    public void heading(double heading)
    {
        // Heading turns about the z axis, tilt about x and roll about y, each composed onto the
        // current matrix.
        Matrix.rotateM(fLocalMatrix, 0, heading, 0, 0, 1);
        fireNMLChange();
    }

    public void tilt(double tilt)
    {
        Matrix.rotateM(fLocalMatrix, 0, tilt, 1, 0, 0);
        fireNMLChange();
    }

    public void roll(double roll)
    {
        Matrix.rotateM(fLocalMatrix, 0, roll, 0, 1, 0);
        fireNMLChange();
    }

    @Override
    public boolean isEnabled()
    {
        return fEnabled;
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        // Unlike the other setters, this fires only when the value really changes.
        if (this.fEnabled != enabled)
        {
            this.fEnabled = enabled;

            fireNMLChange();
        }
    }

    @Override
    public String toString()
    {
        return fTitle;
    }

    public int getKey()
    {
        return fModelKey;
    }

    @Override
    public boolean fireNMLChange()
    {
        boolean changed = super.fireNMLChange();

        // While events are suppressed no recompute happens; setFireEvent(true) replays the change
        // and refreshes the key then.
        if (changed)
        {
            fModelKey = NMLHelper.toJson(this).hashCode();
        }

        return changed;
    }

    @Override
    public void initialized()
    {
        super.initialized();

        // Sets the key without firing, so a freshly initialized model has a key that matches its
        // current JSON.
        fModelKey = NMLHelper.toJson(this).hashCode();
    }

    @Override
    public void accept(NMLVisitor visitor)
    {
        visitor.visit(this);
    }

    public enum ModelType
    {
        Collada;
    }
}
