/*
 * Wraps a newly created LoadingPlaceholderView as a row that binds no data.
 */
package app.ui.holder

import android.content.Context
import app.ui.imageload.LoadingPlaceholderView

class PlaceholderHolder(ctx: Context): BaseViewHolder(LoadingPlaceholderView(ctx))
