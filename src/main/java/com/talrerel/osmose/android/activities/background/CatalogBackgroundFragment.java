/*
 * Keeps at most one background fragment, found by a fixed tag, in the catalog background
 * container, showing either an image loaded from a path or a bundled catalog drawable, or removing
 * it. The static entry points look the current fragment up, compare its arguments with the
 * requested image and commit a transaction only when the image actually changes. Each replacement
 * gets the opposite color of the fragment it replaces, so consecutive backgrounds alternate
 * between two colors. When the view is created, the arguments bundle is read to paint the color
 * and start a Glide load. commitNow makes each change synchronous, so the next lookup by tag
 * already sees it.
 */
package com.talrerel.osmose.android.activities.background;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talrerel.osmose.android.activities.screenshotator.BaseFragment;
import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.android.util.AppUtilsKt;
import com.talrerel.osmose.android.util.ViewUtils;
import com.talrerel.osmose.android.util.views.TalrerelImageView;
import com.talrerel.osmose.core.enums.PhotoStyle;

/**
 * Full background {@link BaseFragment}.
 */
public final class CatalogBackgroundFragment extends BaseFragment {
	/**
	 * Argument keys: a bundle built here holds either an image path or a drawable id, never both,
	 * plus a color resource.
	 */
	private static final String IMAGE_PATH_KEY = "IMAGE_PATH_KEY";
	private static final String IMAGE_ID_KEY = "IMAGE_ID_KEY";
	private static final String BACKGROUND_COLOR_KEY = "BACKGROUND_COLOR_KEY";

	/**
	 * Glide request options.
	 */
	private static final com.bumptech.glide.request.RequestOptions REQUEST_OPTIONS = AppUtilsKt.glideOptions( PhotoStyle.CENTER_CROP ).sizeMultiplier( 0.75F );

	/**
	 * Set the background image. If {@code imagePath} is {@code null}, remove the background.
	 *
	 * @param fragmentManager A {@link FragmentManager}.
	 * @param imagePath       The image url.
	 * @param direction       The animation navigation direction.
	 */
	public static void setBackground( @NonNull final FragmentManager fragmentManager, @Nullable final String imagePath, @Nullable final ViewUtils.Direction direction ) {
		// Find current fragment.
		final CatalogBackgroundFragment currentFragment = (CatalogBackgroundFragment) fragmentManager.findFragmentByTag( "CatalogFragmentBackgroundTag" );

		// Detect useless transaction.
		if ( imagePath != null ) {
			// No background yet: add one with the base color and no replacement.
			if ( currentFragment == null ) {
				final CatalogBackgroundFragment backgroundFragment = newInstance( imagePath, R.color.background );
				withAnimation( direction, fragmentManager.beginTransaction() )
						.add( R.id.fragment_catalog_background_container, backgroundFragment, "CatalogFragmentBackgroundTag" ).commitNow();
			} else {
				final Bundle arguments = currentFragment.getArguments();
				// A missing bundle or path yields null, which never equals the non-null path, so
				// the fragment is replaced; an equal path skips the transaction.
				if ( !imagePath.equals( ( arguments != null ) ? arguments.getString( IMAGE_PATH_KEY, null ) : null ) ) {
					// Alternates colors. Example: the first add uses background; the next path
					// uses background_darker; the one after that uses background again.
					final CatalogBackgroundFragment backgroundFragment = ( currentFragment.getBackgroundColor() == R.color.background )
							? newInstance( imagePath, R.color.background_darker )
							: newInstance( imagePath, R.color.background );
					withAnimation( direction, fragmentManager.beginTransaction() )
							.replace( R.id.fragment_catalog_background_container, backgroundFragment, "CatalogFragmentBackgroundTag" ).commitNow();
				}
			}
		} else {
			// A null path with nothing shown is a no-op; otherwise the fragment is removed with
			// the same animation rules.
			if ( currentFragment != null ) {
				withAnimation( direction, fragmentManager.beginTransaction() ).remove( currentFragment ).commitNow();
			}
		}

	}

	/**
	 * Set the default background.
	 *
	 * @param fragmentManager A {@link FragmentManager}.
	 * @param direction       The animation navigation direction.
	 */
	public static void setDefaultBackground( @NonNull final FragmentManager fragmentManager, @Nullable final ViewUtils.Direction direction ) {
		// Find current fragment.
		final CatalogBackgroundFragment currentFragment = (CatalogBackgroundFragment) fragmentManager.findFragmentByTag( "CatalogFragmentBackgroundTag" );

		// Detect useless transaction.
		if ( currentFragment != null ) {
			final Bundle arguments = currentFragment.getArguments();
			// The -1 default never matches the drawable id, so a path-based fragment or one
			// without arguments is always replaced by the default.
			if ( R.drawable.catalog_background != ( ( arguments != null ) ? arguments.getInt( IMAGE_ID_KEY, -1 ) : -1 ) ) {
				final CatalogBackgroundFragment backgroundFragment = ( currentFragment.getBackgroundColor() == R.color.background )
						? newInstance( R.color.background_darker )
						: newInstance( R.color.background );
				withAnimation( direction, fragmentManager.beginTransaction() )
						.replace( R.id.fragment_catalog_background_container, backgroundFragment, "CatalogFragmentBackgroundTag" ).commitNow();
			}
		} else {
			// Nothing shown yet: add the default drawable with the base color.
			final CatalogBackgroundFragment fragment = newInstance( R.color.background );
			withAnimation( direction, fragmentManager.beginTransaction() )
					.add( R.id.fragment_catalog_background_container, fragment, "CatalogFragmentBackgroundTag" ).commitNow();
		}
	}

	@NonNull
	private static FragmentTransaction withAnimation( @Nullable final ViewUtils.Direction direction, @NonNull final FragmentTransaction transaction ) {
		// With no direction, the transaction keeps no custom animations and the change appears
		// without sliding.
		if ( direction == null ) {
			return transaction;
		}
		// Only REVERSE slides right; every other direction value falls to the left-slide set. The
		// last two animations repeat the first two, so back-stack pops animate the same way.
		switch ( direction ) {
			case REVERSE:
				return transaction.setCustomAnimations(
						R.anim.slide_in_right_fast,
						R.anim.slide_out_right_fast,

						R.anim.slide_in_right_fast,
						R.anim.slide_out_right_fast
				);
			default:
				return transaction.setCustomAnimations(
						R.anim.slide_in_left_fast,
						R.anim.slide_out_left_fast,

						R.anim.slide_in_left_fast,
						R.anim.slide_out_left_fast
				);
		}
	}

	@NonNull
	private static CatalogBackgroundFragment newInstance( @NonNull final String imagePath, @ColorRes final int backgroundColor ) {
		// Stores a path and no drawable id, so onCreateView takes the path branch.
		final CatalogBackgroundFragment catalogBackgroundFragment = new CatalogBackgroundFragment();
		final Bundle bundle = new Bundle();
		bundle.putString( IMAGE_PATH_KEY, imagePath );
		bundle.putInt( BACKGROUND_COLOR_KEY, backgroundColor );
		catalogBackgroundFragment.setArguments( bundle );
		return catalogBackgroundFragment;
	}

	@NonNull
	private static CatalogBackgroundFragment newInstance( @ColorRes final int backgroundColor ) {
		// Stores only the catalog drawable id; setDefaultBackground later recognises the default
		// by this id.
		final CatalogBackgroundFragment catalogBackgroundFragment = new CatalogBackgroundFragment();
		final Bundle bundle = new Bundle();
		bundle.putInt( IMAGE_ID_KEY, R.drawable.catalog_background );
		bundle.putInt( BACKGROUND_COLOR_KEY, backgroundColor );
		catalogBackgroundFragment.setArguments( bundle );
		return catalogBackgroundFragment;
	}

	@Override
	public View onCreateView( @NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState ) {
		// Clears the container's own background while keeping its padding, so only the fragment's
		// color and image show.
		ViewUtils.setBackgroundKeepPadding( container, (Drawable) null );

		final ViewGroup view = (ViewGroup) inflater.inflate( R.layout.fragment_catalog_background, container, false );
		// Relies on the layout's root being a ViewGroup whose first child is the image view.
		final TalrerelImageView imageView = (TalrerelImageView) view.getChildAt( 0 );

		final Bundle arguments = getArguments();
		if ( arguments != null ) {
			// The color stays visible behind the image until the load finishes.
			view.setBackgroundResource( arguments.getInt( BACKGROUND_COLOR_KEY, R.color.background ) );

			// The path branch is checked first; the factories never put both keys in one bundle.
			if ( arguments.containsKey( IMAGE_PATH_KEY ) ) {
				imageView.set(
						com.bumptech.glide.Glide.with( this )
								.load( arguments.getString( IMAGE_PATH_KEY ) )
								.apply( REQUEST_OPTIONS )
								.thumbnail( 0.1F )
								.listener( new com.bumptech.glide.request.RequestListener() {
									@Override
									public final boolean onResourceReady( final Object resource, final Object model, final com.bumptech.glide.request.target.Target target, final com.bumptech.glide.load.DataSource dataSource, final boolean isFirstResource ) {
										// Returning false lets Glide still deliver the resource to
										// the image target; the view is only handed to the delayed
										// background clear.
										ViewUtils.clearBackgroundDelayed( view );
										return false;
									}

									@Override
									public final boolean onLoadFailed( final com.bumptech.glide.load.engine.GlideException e, final Object model, final com.bumptech.glide.request.target.Target target, final boolean isFirstResource ) {
										// On failure nothing is cleared, so the color painted
										// earlier remains the background.
										return false;
									}
								} )
				);
			} else if ( arguments.containsKey( IMAGE_ID_KEY ) ) {
				imageView.set(
						com.bumptech.glide.Glide.with( this )
								.load( arguments.getInt( IMAGE_ID_KEY ) )
								.apply( REQUEST_OPTIONS )
								.thumbnail( 0.1F )
								.listener( new com.bumptech.glide.request.RequestListener() {
									@Override
									public final boolean onResourceReady( final Object resource, final Object model, final com.bumptech.glide.request.target.Target target, final com.bumptech.glide.load.DataSource dataSource, final boolean isFirstResource ) {
										// Same handling as the path branch: the drawable still
										// reaches the target and the view goes to the delayed
										// clear.
										ViewUtils.clearBackgroundDelayed( view );
										return false;
									}

									@Override
									public final boolean onLoadFailed( final com.bumptech.glide.load.engine.GlideException e, final Object model, final com.bumptech.glide.request.target.Target target, final boolean isFirstResource ) {
										return false;
									}
								} )
				);
			}
		}

		return view;
	}

	/**
	 * A missing bundle or key reads as the base color, so the next replacement after such a
	 * fragment gets background_darker.
	 */
	@ColorRes
	private int getBackgroundColor() {
		final Bundle arguments = getArguments();
		return ( arguments != null ) ? arguments.getInt( BACKGROUND_COLOR_KEY, R.color.background ) : R.color.background;
	}
}
