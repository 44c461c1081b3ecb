/*
 * Applies style changes and animations to one libGDX model instance held by a
 * ModelInstanceWrapper. The material setters scan that instance's materials by id and change every
 * match, either editing an existing attribute in place or replacing it. handle turns an
 * AnimationData into a libGDX Animation bound to the instance's nodes and stores it on the
 * instance. load then picks an animation by id through a controller created on first use, and
 * reset advances that controller by the frame time. An animation must be added by handle before
 * load can name it, because the controller looks the id up among the instance's animations.
 */
package com.talrerel.osmose.visualization.gdxengine.modelinstance;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import com.badlogic.gdx.graphics.g3d.model.Animation;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.model.NodeAnimation;
import com.badlogic.gdx.graphics.g3d.model.NodeKeyframe;
import com.badlogic.gdx.graphics.g3d.utils.AnimationController;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.talrerel.engine.core.graphics.model.data.AnimationData;
import com.talrerel.core.graphics.math.vector.vec4.Quaternion2;
import com.talrerel.core.graphics.math.vector.vec3.Vector32;
import com.talrerel.cache.session.base.Style;
import com.talrerel.cache.session.base.Style.Channel;
import com.talrerel.osmose.visualization.gdxengine.attributes.ShininessTextureAttribute;

import java.util.Iterator;

/** Applies material changes and animations to a model instance. */
public final class AnimationBinder extends Style
{
    /**
     * The wrapper whose ModelInstance gets every material and animation change; it is the same
     * wrapper that built this binder.
     */
    private final ModelInstanceWrapper instance;
    /**
     * Stays null until the first load, so reset does nothing before an animation has been chosen.
     */
    private AnimationController animationController;

    AnimationBinder(ModelInstanceWrapper instance)
    {
        this.instance = instance;
    }


    /**
     * Every material whose id matches is changed, not just the first one. The attribute stored
     * under flag is cast to ShininessTextureAttribute, so flag must name an attribute of that type
     * or the cast throws. A material that lacks the attribute is left alone.
     */
    @Override
    public final void setFlag(final String materialId, final long flag, final boolean value)
    {
        for (final Material material : instance.instance.materials)
        {
            if (material.id.equals(materialId))
            {
                final ShininessTextureAttribute attribute = (ShininessTextureAttribute) material.get(flag);
                if (null != attribute)
                {
                    attribute.enabled = value;
                }

            }
        }
    }


    /**
     * The attribute under flag is cast to ColorAttribute and one component of its color is
     * overwritten in place. For example, channel ALPHA with value 0.5 sets color.a to 0.5 and
     * leaves r, g and b unchanged.
     */
    @Override
    public final void setChannelFloat(final String materialId, final long flag, final Channel channel, final float value)
    {
        for (final Material material : instance.instance.materials)
        {
            if (material.id.equals(materialId))
            {
                final ColorAttribute attribute = (ColorAttribute) material.get(flag);
                if (null != attribute)
                {
                    // A channel that no case matches falls through, and the color stays as it was.
                    switch (channel)
                    {
                        case RED:
                            attribute.color.r = value;
                            break;
                        case GREEN:
                            attribute.color.g = value;
                            break;
                        case BLUE:
                            attribute.color.b = value;
                            break;
                        case ALPHA:
                            attribute.color.a = value;
                            break;
                    }
                }

            }
        }
    }


    /**
     * Only two flags are handled, and for both the attribute is replaced with a new one instead of
     * edited. Any other flag is ignored without error.
     */
    @Override
    public final void setFloat(final String materialId, final long flag, final float value)
    {
        for (final Material material : instance.instance.materials)
        {
            if (material.id.equals(materialId))
            {
                if (flag == FloatAttribute.Shininess)
                {
                    material.set(FloatAttribute.createShininess(value));
                }
                else if (flag == BlendingAttribute.Type)
                {
                    // libGDX's opacity constructor turns blending on with source-alpha blending at
                    // the given opacity.
                    material.set(new BlendingAttribute(value));
                }
            }
        }
    }


    /**
     * Tracks whose node name is not found on the instance are dropped. The duration ends up as the
     * largest keyframe time across all channels of all kept tracks. For example, translation keys
     * at 0 and 1.5 plus a rotation key at 2.0 give a duration of 2.0.
     */
    @Override
    public final void handle(final AnimationData animationData)
    {
        final Animation animation = new Animation();
        animation.id = animationData.name;
        // The track and keyframe containers hand out raw iterators, so each element is cast to its
        // expected type.
        final Iterator trackIterator = animationData.tracks.newIterator();
        while (trackIterator.hasNext())
        {
            final AnimationData.NodeTrack nodeTrack = (AnimationData.NodeTrack) trackIterator.next();
            final Node node = instance.instance.getNode(nodeTrack.nodeName);
            if (null != node)
            {
                final NodeAnimation nodeAnimation = new NodeAnimation();
                nodeAnimation.node = node;

                if (null != nodeTrack.translations)
                {
                    nodeAnimation.translation = new Array<>();
                    nodeAnimation.translation.ensureCapacity(nodeTrack.translations.size());
                    final Iterator keyframeIterator = nodeTrack.translations.newIterator();
                    while (keyframeIterator.hasNext())
                    {
                        final AnimationData.Keyframe keyframe = (AnimationData.Keyframe) keyframeIterator.next();
                        // The duration starts at its default and only grows, so it tracks the
                        // maximum time seen so far.
                        if (keyframe.time > animation.duration)
                        {
                            animation.duration = keyframe.time;
                        }
                        // A keyframe with no value reuses the node's current translation. It is
                        // copied into a new vector, so later moves of the node do not change the
                        // keyframe.
                        final Vector3 translation = (null == keyframe.value) ?
                            new Vector3( node.translation.x, node.translation.y, node.translation.z ) :
                            new Vector3(
                                ((Vector32)keyframe.value).x, ((Vector32)keyframe.value).y, ((Vector32)keyframe.value).z
                            );
                        nodeAnimation.translation.add(new NodeKeyframe(keyframe.time, translation));
                    }
                }

                if (null != nodeTrack.rotationKeys)
                {
                    nodeAnimation.rotation = new Array<>();
                    nodeAnimation.rotation.ensureCapacity(nodeTrack.rotationKeys.size());
                    final Iterator keyframeIterator = nodeTrack.rotationKeys.newIterator();
                    while (keyframeIterator.hasNext())
                    {
                        final AnimationData.Keyframe keyframe = (AnimationData.Keyframe) keyframeIterator.next();
                        if (keyframe.time > animation.duration)
                        {
                            animation.duration = keyframe.time;
                        }
                        // A keyframe with no value takes the node's current rotation, copied
                        // component by component.
                        final Quaternion rotation = (null == keyframe.value) ?
                            new Quaternion(
                                node.rotation.x, node.rotation.y, node.rotation.z, node.rotation.w
                            ) :
                            new Quaternion(
                                ((Quaternion2)keyframe.value).x, ((Quaternion2)keyframe.value).y, ((Quaternion2)keyframe.value).z, ((Quaternion2)keyframe.value).w
                            );
                        nodeAnimation.rotation.add(new NodeKeyframe(keyframe.time, rotation));
                    }
                }

                if (null != nodeTrack.scalings)
                {
                    nodeAnimation.scaling = new Array<>();
                    nodeAnimation.scaling.ensureCapacity(nodeTrack.scalings.size());
                    final Iterator keyframeIterator = nodeTrack.scalings.newIterator();
                    while (keyframeIterator.hasNext())
                    {
                        final AnimationData.Keyframe keyframe = (AnimationData.Keyframe) keyframeIterator.next();
                        if (keyframe.time > animation.duration)
                        {
                            animation.duration = keyframe.time;
                        }
                        // A keyframe with no value takes the node's current scale as a copy.
                        final Vector3 scale = (null == keyframe.value) ?
                            new Vector3( node.scale.x, node.scale.y, node.scale.z ) :
                            new Vector3(
                                ((Vector32)keyframe.value).x, ((Vector32)keyframe.value).y, ((Vector32)keyframe.value).z
                            );
                        nodeAnimation.scaling.add(new NodeKeyframe(keyframe.time, scale));
                    }
                }

                // A node animation is kept only if at least one channel has keys. A track whose
                // lists are all null or empty adds nothing.
                if (
                    (
                        null != nodeAnimation.translation &&
                        nodeAnimation.translation.size > 0
                    )
                    ||
                    (
                        null != nodeAnimation.rotation &&
                        nodeAnimation.rotation.size > 0
                    )
                    ||
                    (
                        null != nodeAnimation.scaling &&
                        nodeAnimation.scaling.size > 0
                    )
                )
                {
                    animation.nodeAnimations.add(nodeAnimation);
                }
            }
        }

        // An animation with no usable node tracks is never stored, so a later load by its name
        // will not find it.
        if (animation.nodeAnimations.size > 0)
        {
            instance.instance.animations.add(animation);
        }
    }


    /**
     * The controller is created on the first call and reused after that. A loop count of -1 makes
     * libGDX repeat the animation continuously.
     */
    @Override
    public final void load(final String animationId)
    {
        if (null == animationController)
        {
            animationController = new AnimationController(instance.instance);
        }
        animationController.setAnimation(animationId, -1);
    }


    /**
     * The controller moves on by the frame's delta time, so this is meant to be called once per
     * frame. It does nothing until load has run.
     */
    @Override
    public final void reset()
    {
        if (null != animationController)
        {
            animationController.update(Gdx.graphics.getDeltaTime());
        }
    }

}
