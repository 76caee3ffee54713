/*
 * Wraps a RenderScript script loaded from the raw resource named "activity" and gives Java access
 * to its global variables and one kernel. Each setter sends a value to the script by its export
 * index and keeps a Java-side copy, which the matching getter returns. The getFieldID methods give
 * each global a handle for script groups. The kernel is launched over a U32 allocation, and it
 * runs with whatever globals were bound before the launch. The constructor builds the Element
 * objects that the kernel's type check compares against.
 */
package com.zendetor.flow.galaxy.particles;

import android.content.res.Resources;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.FieldPacker;
import android.support.v8.renderscript.RSRuntimeException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Script;
import android.support.v8.renderscript.ScriptC;

public class ScriptC_activity extends ScriptC {
    private static final String __rs_resource_name = "activity";
    // Constructor
    public  ScriptC_activity(RenderScript rs) {
        // Looks up the resource id by name in the application's own package. getIdentifier returns
        // 0 when no such raw resource exists.
        this(rs,
             rs.getApplicationContext().getResources(),
             rs.getApplicationContext().getResources().getIdentifier(
                 __rs_resource_name, "raw",
                 rs.getApplicationContext().getPackageName()));
    }

    public  ScriptC_activity(RenderScript rs, Resources resources, int id) {
        super(rs, resources, id);
        // These Elements belong to this RenderScript context. They are created once here so that
        // each kernel launch can check types without building them again.
        __ALLOCATION = Element.ALLOCATION(rs);
        __F32 = Element.F32(rs);
        __I32 = Element.I32(rs);
        __U32 = Element.U32(rs);
    }

    /**
     * Export indices must match the order of the globals in the script. Changing one index sends
     * values to the wrong script variable.
     */
    private final static int mExportVarIdx_rotation_enable = 0;
    private android.support.v8.renderscript.Allocation mExportVar_rotation_enable;
    /**
     * The method is synchronized so that the native setVar and the cached copy change together for
     * concurrent setters. The getter is not synchronized.
     */
    public synchronized void set_rotation_enable(android.support.v8.renderscript.Allocation v) {
        setVar(mExportVarIdx_rotation_enable, v);
        mExportVar_rotation_enable = v;
    }
    /**
     * Returns the last value set from Java, not anything the script itself wrote to the global.
     */
    public android.support.v8.renderscript.Allocation get_rotation_enable() {
        return mExportVar_rotation_enable;
    }
    public Script.FieldID getFieldID_rotation_enable() {
        return createFieldID(mExportVarIdx_rotation_enable, null);
    }

    private final static int mExportVarIdx_position = 1;
    private android.support.v8.renderscript.Allocation mExportVar_position;
    public synchronized void set_position(android.support.v8.renderscript.Allocation v) {
        setVar(mExportVarIdx_position, v);
        mExportVar_position = v;
    }
    public android.support.v8.renderscript.Allocation get_position() {
        return mExportVar_position;
    }
    public Script.FieldID getFieldID_position() {
        return createFieldID(mExportVarIdx_position, null);
    }

    private final static int mExportVarIdx_velocity = 2;
    private android.support.v8.renderscript.Allocation mExportVar_velocity;
    public synchronized void set_velocity(android.support.v8.renderscript.Allocation v) {
        setVar(mExportVarIdx_velocity, v);
        mExportVar_velocity = v;
    }
    public android.support.v8.renderscript.Allocation get_velocity() {
        return mExportVar_velocity;
    }
    public Script.FieldID getFieldID_velocity() {
        return createFieldID(mExportVarIdx_velocity, null);
    }

    private final static int mExportVarIdx_scaled_position = 3;
    private android.support.v8.renderscript.Allocation mExportVar_scaled_position;
    public synchronized void set_scaled_position(android.support.v8.renderscript.Allocation v) {
        setVar(mExportVarIdx_scaled_position, v);
        mExportVar_scaled_position = v;
    }
    public android.support.v8.renderscript.Allocation get_scaled_position() {
        return mExportVar_scaled_position;
    }
    public Script.FieldID getFieldID_scaled_position() {
        return createFieldID(mExportVarIdx_scaled_position, null);
    }

    private final static int mExportVarIdx_touches = 4;
    private android.support.v8.renderscript.Allocation mExportVar_touches;
    public synchronized void set_touches(android.support.v8.renderscript.Allocation v) {
        setVar(mExportVarIdx_touches, v);
        mExportVar_touches = v;
    }
    public android.support.v8.renderscript.Allocation get_touches() {
        return mExportVar_touches;
    }
    public Script.FieldID getFieldID_touches() {
        return createFieldID(mExportVarIdx_touches, null);
    }

    private final static int mExportVarIdx_close_r = 5;
    /**
     * close_r, dT, width and height are plain scalars. The allocation-backed globals above are
     * sent to the script as allocation handles instead.
     */
    private float mExportVar_close_r;
    public synchronized void set_close_r(float v) {
        setVar(mExportVarIdx_close_r, v);
        mExportVar_close_r = v;
    }
    public float get_close_r() {
        return mExportVar_close_r;
    }
    public Script.FieldID getFieldID_close_r() {
        return createFieldID(mExportVarIdx_close_r, null);
    }

    private final static int mExportVarIdx_dT = 6;
    private float mExportVar_dT;
    /**
     * The float is passed by value, so the script keeps its own copy until this setter is called
     * again.
     */
    public synchronized void set_dT(float v) {
        setVar(mExportVarIdx_dT, v);
        mExportVar_dT = v;
    }
    public float get_dT() {
        return mExportVar_dT;
    }
    public Script.FieldID getFieldID_dT() {
        return createFieldID(mExportVarIdx_dT, null);
    }

    private final static int mExportVarIdx_width = 7;
    private int mExportVar_width;
    public synchronized void set_width(int v) {
        setVar(mExportVarIdx_width, v);
        mExportVar_width = v;
    }
    public int get_width() {
        return mExportVar_width;
    }
    public Script.FieldID getFieldID_width() {
        return createFieldID(mExportVarIdx_width, null);
    }

    private final static int mExportVarIdx_height = 8;
    private int mExportVar_height;
    public synchronized void set_height(int v) {
        setVar(mExportVarIdx_height, v);
        mExportVar_height = v;
    }
    public int get_height() {
        return mExportVar_height;
    }
    public Script.FieldID getFieldID_height() {
        return createFieldID(mExportVarIdx_height, null);
    }

    /**
     * The kernel's forEach slot index. The script resolves kernels by this number, not by their
     * name.
     */
    private final static int mExportForEachIdx_update_particle_kernel = 1;
    public Script.KernelID getKernelID_update_particle_kernel() {
        return createKernelID(mExportForEachIdx_update_particle_kernel, 33, null, null);
    }

    /**
     * Passing null launch options runs the kernel over the whole of v_position.
     */
    public void forEach_update_particle_kernel(Allocation v_position) {
        forEach_update_particle_kernel(v_position, null);
    }

    /**
     * Rejects any allocation whose element is not U32-compatible before launching. A float
     * position buffer, for example, throws RSRuntimeException here instead of reaching the script.
     */
    public void forEach_update_particle_kernel(Allocation v_position, Script.LaunchOptions sc) {
        // check v_position
        if (!v_position.getType().getElement().isCompatible(__U32)) {
            throw new RSRuntimeException("Type mismatch with U32!");
        }
        // v_position is the only input, and no output allocation is given, so any results must
        // come from writes the script makes to its bound globals.
        forEach(mExportForEachIdx_update_particle_kernel, v_position, null, null, sc);
    }

    /**
     * Set in the constructor and tied to the RenderScript context passed there.
     */
    private Element __ALLOCATION;
    private Element __F32;
    private Element __I32;
    private Element __U32;
    private FieldPacker __rs_fp_ALLOCATION;
    private FieldPacker __rs_fp_F32;
    private FieldPacker __rs_fp_I32;
}
