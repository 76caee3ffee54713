#pragma version(1)
#pragma rs java_package_name(com.zendetor.flow.galaxy.particles)

// Exported in the order that ScriptC_activity binds them.
rs_allocation rotation_enable; // one int2; x == 1 turns the particles around the centres
rs_allocation position;        // float2 per particle, pixels, y up
rs_allocation velocity;        // float2 per particle, pixels per step
rs_allocation scaled_position; // float2 per particle, GL's -1..1, read by the vertex shader
rs_allocation touches;         // float2 per force centre, pixels, y up
float close_r;
float dT;
int width;
int height;

// Launched over the particle ids 0..n-1.
void RS_KERNEL update_particle_kernel(uint32_t in) {
    float2 p = rsGetElementAt_float2(position, in);
    float2 v = rsGetElementAt_float2(velocity, in);
    bool rotate = rsGetElementAt_int2(rotation_enable, 0).x == 1;
    float2 a = 0.0f;
    uint32_t count = rsAllocationGetDimX(touches);
    for (uint32_t i = 0; i < count; i++) {
        float2 d = rsGetElementAt_float2(touches, i) - p;
        // Pull falls off as 1/r; close_r keeps it bounded where a centre is very near.
        float2 pull = d / (dot(d, d) + close_r * close_r);
        a += pull;
        if (rotate)
            a += (float2){-pull.y, pull.x};
    }
    v = (v + a * 20.0f * dT) * 0.98f;
    p += v * dT;
    rsSetElementAt_float2(position, p, in);
    rsSetElementAt_float2(velocity, v, in);
    rsSetElementAt_float2(scaled_position, (float2){p.x * 2.0f / width - 1.0f, p.y * 2.0f / height - 1.0f}, in);
}
