/*
 * Tracks one debuff applied by a projectile. reuse rebinds a pooled instance to a new template and
 * projectile and restarts mRunningTime at zero.
 */
package com.ralrinix.projectile;

public class Debuff {

    public Projectile mProj;
    public DebuffTemplate mTemplate;
    public int mRunningTime;

    public Debuff(DebuffTemplate template, Projectile proj){
        reuse(template,proj);
    }

    public void reuse(DebuffTemplate template, Projectile proj){
        mTemplate = template;
        mProj = proj;
        mRunningTime = 0;
    }
}
