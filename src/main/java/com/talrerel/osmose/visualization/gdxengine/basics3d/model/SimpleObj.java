/*
 * Scene object that fans its own state out to two lists of render entries: 3D scene entries and 2D
 * material entries. Visibility, selection highlight, transform, bounds, hulls, ray picking and
 * material attributes are forwarded to each entry. Both bounding-box getters reset and return one
 * shared box, so each call overwrites the box returned by the previous one. Removing an entry
 * takes it out of its list and out of the render settings. clearAll drains both lists this way,
 * and remove() then unreferences the object.
 */
package com.talrerel.osmose.visualization.gdxengine.basics3d.model;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.utils.Array;
import com.talrerel.cache.bundle.Bundle2;
import com.talrerel.cache.session.base.Style;
import com.talrerel.util.collections.InnerArray;
import com.talrerel.core.graphics.math.vector.vec3.Vector32;
import com.talrerel.math.Matrix42;
import com.talrerel.osmose.visualization.gdxengine.basics3d.Furniture2;
import com.talrerel.osmose.visualization.gdxengine.command2.attributes.AttributeCommand.AttributeAction;
import com.talrerel.osmose.visualization.gdxengine.input2.CameraController;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;
import com.talrerel.osmose.visualization.gdxengine.layout.BoundingBox2;
import com.talrerel.osmose.visualization.gdxengine.layout.ConvexHull;
import com.talrerel.osmose.visualization.gdxengine.layout.OrientedBounds;
import com.talrerel.osmose.visualization.gdxengine.overlay.ObjectVisitor;
import com.talrerel.osmose.visualization.gdxengine.render.MaterialProperty;
import com.talrerel.osmose.visualization.gdxengine.render.RenderSettings;
import com.talrerel.osmose.visualization.gdxengine.render.renderers.MaterialRenderer;
import com.talrerel.osmose.visualization.gdxengine.render.renderers.SceneRenderer;

import java.util.Iterator;
import java.util.Map;

public abstract class SimpleObj extends BasicObj
{

	/**
	 * Reused by getWorldBoundingBox and getObjectBoundingBox; a caller that keeps a returned box
	 * across another call of either sees it overwritten.
	 */
	private final BoundingBox2 boundingBox = new BoundingBox2();
	/**
	 * Scene entries are the only ones that take part in transforms, bounds, hulls, ray picks,
	 * material and attribute changes.
	 */
	protected final Array<SceneRenderer.SceneEntry> modelRepresentations = new Array<>();
	/**
	 * 2D entries take part only in show, hide, 2D picking and removal.
	 */
	protected final Array<MaterialRenderer.RenderEntry> shapeRepresentations = new Array<>();
	/**
	 * Stays null until setSelection is first called, which isSelected reads as not selected.
	 */
	private Pickable.Selection selection;

	@Override
	public void show()
	{
		// we show and unhide all the elements
		SceneRenderer.SceneEntry sceneEntry;
		// The update clause runs after each body, so every entry fetched by next() is enabled
		// before hasNext is tested again; on an empty list neither runs.
		for ( Iterator< SceneRenderer.SceneEntry > iterator = modelRepresentations.iterator(); iterator.hasNext();
				sceneEntry.enabled = true )
		{
			sceneEntry = iterator.next();
		}
		MaterialRenderer.RenderEntry renderEntry;
		for ( Iterator< MaterialRenderer.RenderEntry > iterator = shapeRepresentations.iterator(); iterator.hasNext();
				renderEntry.enabled = true )
		{
			renderEntry = iterator.next();
		}
		// Entries are enabled before the base class updates its own visibility, mirroring hide
		// below.
		super.show();
	}

	@Override
	public void hide()
	{
		// we hide all the elements
		for ( SceneRenderer.SceneEntry sceneEntry : modelRepresentations )
		{
			sceneEntry.enabled = false;
		}
		for ( MaterialRenderer.RenderEntry renderEntry : shapeRepresentations )
		{
			renderEntry.enabled = false;

		}
		super.hide();
	}

	public void add( SceneRenderer.SceneEntry entry )
	{
		modelRepresentations.add( entry );
	}


	public void add( MaterialRenderer.RenderEntry entry )
	{
		shapeRepresentations.add( entry );
	}


	public void remove( SceneRenderer.SceneEntry entry )
	{
		// Passing true makes removeValue compare by identity, so only this exact entry is removed,
		// not an equal one.
		modelRepresentations.removeValue( entry, true );
		RenderSettings.remove( entry );
	}


	public void remove( MaterialRenderer.RenderEntry shapeRepresentation )
	{
		// Identity comparison as above; the entry is also detached from the shared material
		// renderer so it stops being drawn.
		shapeRepresentations.removeValue( shapeRepresentation, true );
		RenderSettings.getInstance().materialRenderer.remove( shapeRepresentation );
	}


	@Override
	protected void update( CameraController camController )
	{
		super.update( camController );
	}


	@Override
	protected void updateMatrix()
	{
		// The base matrix is updated first so getMatrix() below already holds the new transform
		// when it is pushed to the entries.
		super.updateMatrix();
		if ( modelRepresentations != null )
		{
			for ( SceneRenderer.SceneEntry entry : modelRepresentations )
			{
				// A new Matrix42 is built from the matrix's val array for each entry rather than
				// one instance being shared.
				entry.execute( new Matrix42( getMatrix().val ) );
			}
		}
	}


	@Override
	public void setSelection( Pickable.Selection selection )
	{
		this.selection = selection;
		for ( final SceneRenderer.SceneEntry representation : modelRepresentations )
		{
			// Only SELECTED turns the highlight on; NORMAL or any other value turns it off.
			representation.highlighted = ( selection == Pickable.Selection.SELECTED );
		}
	}


	@Override
	public boolean isSelected()
	{
		return selection == Pickable.Selection.SELECTED;
	}

	@Override
	public BoundingBox2 getWorldBoundingBox()
	{
		// An object with no scene entries reports null rather than an empty box.
		if ( modelRepresentations.size > 0 )
		{
			boundingBox.reset();
			for ( SceneRenderer.SceneEntry representation : modelRepresentations )
			{
				// Uses the measurer's end-of-transform bounds, i.e. world placement; invalid boxes
				// are skipped, so if all are invalid the box stays in its reset state.
				BoundingBox2 currentBox =
						( ( OrientedBounds ) representation.createMeasurer().endTransform() ).obb;
				if ( currentBox.isValid() )
				{
					boundingBox.extend( currentBox );
				}
			}
		}
		else
		{
			return null;
		}
		return boundingBox;

	}


	@Override

	public BoundingBox2 getObjectBoundingBox()
	{
		if ( modelRepresentations.size > 0 )
		{
			boundingBox.reset();
			for ( SceneRenderer.SceneEntry representation : modelRepresentations )
			{
				// In object coordinates, like the object hull: the parent places it by this object's
				// position.
				final BoundingBox2 currentBox =
						( ( OrientedBounds ) representation.createMeasurer().startTransform() ).obb;
				if ( currentBox.isValid() )
				{
					boundingBox.extend( currentBox );
				}
			}
		}
		else
		{
			return null;
		}
		return boundingBox;
	}

	@Override
	public ConvexHull getObjectHull()
	{
		// Unlike the bounding boxes, each call builds a fresh hull; entries with no hull or no
		// volume add nothing, and an empty list gives null.
		if ( modelRepresentations.size > 0 )
		{
			ConvexHull hull = new ConvexHull();
			ConvexHull currentHull;
			for ( SceneRenderer.SceneEntry representation : modelRepresentations )
			{
				currentHull = ( ( MaterialProperty ) representation.createMeasurer() ).getType();
				if ( currentHull != null && currentHull.hasVolume() )
				{
					hull.merge( currentHull );
				}
			}
			return hull;
		}
		else
		{
			return null;
		}

	}


	@Override
	public ConvexHull getWorldHull()
	{
		if ( modelRepresentations.size > 0 )
		{
			ConvexHull hull = new ConvexHull();
			ConvexHull currentHull;
			for ( SceneRenderer.SceneEntry representation : modelRepresentations )
			{
				currentHull = ( ( MaterialProperty ) representation.createMeasurer() ).getSecondaryType();
				// The pivot is set to this object's position before the volume check, so every
				// merged hull is placed around the same point.
				currentHull.setPivot( getPosition() );
				if ( currentHull.hasVolume() )
				{
					hull.merge( currentHull );
				}
			}
			return hull;
		}
		else
		{
			return null;
		}
	}


	@Override
	public float getRayIntersection( Ray ray )
	{
		Vector32 origin = new Vector32();
		Vector32 direction = new Vector32();
		float intersection;
		// Hidden objects are never hit, whatever the ray.
		if ( !getVisibility() )
		{
			return -1;
		}
		// Returns the first entry in list order with a distance of zero or more, not the nearest;
		// each entry's pickable flag selects how it is tested.
		for ( SceneRenderer.SceneEntry representation : modelRepresentations )
		{
			origin.setXYZ( ray.origin.x,
					ray.origin.y,
					ray.origin.z );
			direction.setXYZ( ray.direction
					.x,
					ray.direction.y,
					ray.direction.z );
			intersection = representation.createMeasurer().
					distanceTo( origin, direction, representation.pickable );
			if ( intersection >= 0f )
			{
				return intersection;
			}
		}
		return -1;

	}


	@Override
	public float getRayIntersection( Ray ray, Vector3 worldIntersection )
	{
		Vector32 out = new Vector32();
		Vector32 origin = new Vector32();
		Vector32 direction = new Vector32();
		float current, intersection;
		current = Float.POSITIVE_INFINITY;
		// Keeps the smallest non-negative distance and its hit point; this overload does not check
		// visibility. Example: entries giving 5, -1 and 3 return 3, with worldIntersection set
		// from the third entry's hit.
		for ( SceneRenderer.SceneEntry representation : modelRepresentations )
		{
			origin.setXYZ( ray.origin.x,
					ray.origin.y,
					ray.origin.z );
			direction.setXYZ( ray.direction
					.x,
					ray.direction.y,
					ray.direction.z );

			intersection = representation.createMeasurer().
					triangleArea( origin, direction, out );
			if ( intersection >= 0 )
			{
				if ( intersection < current )
				{
					worldIntersection.set( out.x, out.y, out.z );
					current = intersection;
				}
			}
		}
		// Still infinite means no entry was hit; worldIntersection is then left untouched.
		if ( Float.isInfinite( current ) )
		{
			return -1;
		}
		else return current;

	}


	@Override
	public boolean get2DPick( Vector2 dir )
	{

		for ( MaterialRenderer.RenderEntry representation : shapeRepresentations )
		{
			// Disabled entries are skipped; the vector's x and y are tested as a 2D point, and the
			// first hit ends the search.
			if ( representation.enabled && representation.hitTest( dir.x, dir.y ) )
			{
				return true;
			}
		}
		return false;
	}


	// UNSET/CLEAN-UP

	@Override
	public void clearAll()
	{
		// The selection is reset first so that entries are un-highlighted before they are removed.
		setSelection( Pickable.Selection.NORMAL );
		// remove() shrinks the list, so iterating over it would skip entries; taking index 0 until
		// the list is empty removes every one.
		while ( modelRepresentations.size != 0 )
		{
			remove( modelRepresentations.get( 0 ) );
		}
		while ( shapeRepresentations.size != 0 )
		{
			remove( shapeRepresentations.get( 0 ) );
		}

	}


	@Override
	public void remove()
	{
		// Entries are cleared before the object and its body are unreferenced.
		clearAll();
		unRef();
		unRefBody();
	}


	@Override
	public void centerInstanceToPos( Model3D.Orientation orientation )
	{
		for ( SceneRenderer.SceneEntry representation : modelRepresentations )
		{
			final Vector32 pos =
					representation.createMeasurer().startTransform().getBounds();
			// Floor and ceiling items keep only their horizontal offset (y zeroed); wall items
			// drop depth (z zeroed). Example: bounds (2, 3, 4) on the floor become (2, 0, 4), then
			// (-2, 0, -4) after scaling by -1.
			if ( orientation != Model3D.Orientation.wall )
			{
				pos.y = 0;
			}
			else
			{
				pos.z = 0;
			}

			( ( MaterialProperty ) representation.createMeasurer() ).setColor( pos.scaleInPlace( -1 ) );
		}
	}


	@Override
	public void accept( ObjectVisitor visitor )
	{
		//accept nothing so far
	}

	// UPDATE

	@Override
	public void actionAttributes( AttributeAction action, String name, long id )
	{
		// The target is computed once and shared by every branch below.
		long target = convertAttEnum( action.attribute );
		if ( action.type == null )
		{
			// With no action type, only OPACITY and SHININESS are applied as floats; they fall
			// through to default, which only breaks, and other attributes do nothing.
			switch ( action.attribute )
			{
				case OPACITY:
				case SHININESS:
					for ( SceneRenderer.SceneEntry sceneEntry : modelRepresentations )
					{
						sceneEntry.createSession()
								.setFloat( name, target, action.value );
					}
				default:
					break;
			}
		}
		else
		{
			switch ( action.type )
			{
				case DISPLAY_ATTRIBUTE:
					for ( SceneRenderer.SceneEntry sceneEntry : modelRepresentations )
					{
						sceneEntry.createSession()
								.setFlag( name, target, action.value != 0 );
					}
					break;
				case CHANGE_R_VALUE:
					for ( SceneRenderer.SceneEntry sceneEntry : modelRepresentations )
					{
						sceneEntry.createSession()
								.setChannelFloat( name, target, Style.Channel.RED, action.value );
					}
					break;
				case CHANGE_G_VALUE:
					for ( SceneRenderer.SceneEntry sceneEntry : modelRepresentations )
					{
						sceneEntry.createSession().setChannelFloat( name, target, Style.Channel.GREEN, action.value );
					}
					break;
				case CHANGE_B_VALUE:
					for ( SceneRenderer.SceneEntry sceneEntry : modelRepresentations )
					{
						sceneEntry.createSession()
								.setChannelFloat( name, target, Style.Channel.BLUE, action.value );
					}
					break;
				case CHANGE_A_VALUE:
					for ( SceneRenderer.SceneEntry sceneEntry : modelRepresentations )
					{
						sceneEntry.createSession()
								.setChannelFloat( name, target, Style.Channel.ALPHA, action.value );
					}
					break;
				default:
					break;
			}
		}
	}


	@Override
	public boolean applyShade( Bundle2 bundle )
	{
		boolean success = true;
		for ( SceneRenderer.SceneEntry representation : modelRepresentations )
		{
			// Using &= keeps attaching to every entry after a failure; the result is true only if
			// all succeed, and true for an empty list.
			success &= representation.attach( bundle );
		}
		return success;
	}


	@Override
	public boolean restoreDefaultMaterials()
	{
		boolean success = true;
		for ( SceneRenderer.SceneEntry representation : modelRepresentations )
		{
			// As with applyShade, every entry is checked and an empty list yields true.
			success &= representation.isReady();
		}
		return success;

	}


	@Override
	public void backupMaterials()
	{
		for ( SceneRenderer.SceneEntry representation : modelRepresentations )
		{
			representation.flushSession();
		}

	}


	@Override
	public void setPrecisePicking( boolean precise )
	{
		for ( SceneRenderer.SceneEntry representation : modelRepresentations )
		{
			// Every scene entry gets the same pickable value, which getRayIntersection passes to
			// each measurer.
			if ( precise )
			{
				representation.pickable = true;
			}
			else
			{
				representation.pickable = false;
			}
		}

	}


	public InnerArray< String > getZoneIds()
	{
		InnerArray< String > results = new InnerArray<>();
		for ( SceneRenderer.SceneEntry representation : modelRepresentations )
		{
			// Names are concatenated in entry order.
			results.addAll( representation.listNames() );
		}
		return results;
	}


	@Override
	public BoundingBox2 getExternalModelBB()
	{
		// Always null for this class.
		return null;
	}


	@Override
	public Map< Furniture2, BoundingBox2 > getInnerOBBs()
	{
		// Always null for this class.
		return null;
	}
}
