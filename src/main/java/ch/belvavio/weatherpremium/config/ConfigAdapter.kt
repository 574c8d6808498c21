/*
 * Feeds the settings rows to a recycler view from one dataset of Config values, drawing header
 * rows and clickable item rows. The activity replaces all rows through setConfigOptions or one row
 * through updatePosition. Each item holder reads its row when tapped and passes enabled rows to
 * itemClickListener; disabled rows only show a toast.
 */
package ch.belvavio.weatherpremium.config

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import ch.belvavio.core.RepeatSafeToast
import ch.belvavio.weatherpremium.R
import ch.belvavio.weatherpremium.widget.CircledImageView

class ConfigAdapter : RecyclerView.Adapter<ConfigAdapter.ConfigHolder>() {

    /**
     * Owned by the adapter. setConfigOptions copies the caller's elements in, so later changes to
     * the caller's list stay invisible until the next call.
     */
    private val dataset = ArrayList<Config>()

    var itemClickListener: ItemClickListener<Config>? = null

    fun setConfigOptions(options: ArrayList<Config>) {
        dataset.run {
            clear()
            addAll(options)
        }
        // The whole list may change in size and order, so every row is redrawn.
        notifyDataSetChanged()
    }

    /**
     * The position must already exist in the dataset; ArrayList throws for an index outside its
     * range.
     */
    fun updatePosition(position: Int, config: Config) {
        dataset[position] = config
        notifyItemChanged(position)
    }

    override fun getItemCount(): Int {
        return dataset.size
    }

    // type 23 marks a clickable item row, everything else is a header
    override fun getItemViewType(position: Int): Int {
        return if (dataset[position].type == TYPE_ITEM) R.layout.item_config
        else R.layout.item_config_header
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ConfigHolder {
        // The view type is itself a layout resource id, so it is inflated directly without a
        // lookup.
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return if (viewType == R.layout.item_config_header)
            TitleViewHolder(view)
        else
            ConfigViewHolder(view).apply {
                // Attached once when the holder is created. The row is looked up by
                // adapterPosition at tap time, so a recycled holder always acts on the row it
                // currently shows.
                itemLayout.setOnClickListener {
                    if (dataset[adapterPosition].type == TYPE_ITEM) {
                        if (dataset[adapterPosition].enabled)
                            itemClickListener?.onItemClick(adapterPosition, dataset[adapterPosition])
                        else RepeatSafeToast.show(parent.context, "Buy premium to unlock")
                    }
                }
            }
    }

    override fun onBindViewHolder(holder: ConfigHolder, position: Int) {
        holder.bind(dataset[position])
    }

    abstract class ConfigHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bind(config: Config)
    }

    inner class ConfigViewHolder(itemView: View) : ConfigHolder(itemView) {
        val itemLayout: View = itemView.findViewById(R.id.itemLayout)
        private val iconView: CircledImageView = itemView.findViewById(R.id.configIcon)
        private val titleView: AppCompatTextView = itemView.findViewById(R.id.titleView)
        private val subtitleView: AppCompatTextView = itemView.findViewById(R.id.subtitleView)

        override fun bind(config: Config) {
            // A zero bgColor hides the icon completely, so imageId and imageTint are then ignored.
            if (config.bgColor == 0) {
                iconView.visibility = View.GONE
            } else {
                iconView.visibility = View.VISIBLE
                // bgColor and imageTint are read as color resource ids and resolved through the
                // context, not used as raw colors.
                iconView.setCircleColor(titleView.context.getColor(config.bgColor))

                if (config.imageId != 0) {
                    iconView.setImageResource(config.imageId)
                    iconView.setImageTint(itemView.context.getColor(config.imageTint))
                } else {
                    iconView.setImageDrawable(null)
                }
            }

            titleView.text = config.title

            // A null subtitle hides the second line, so the title row takes its place.
            if (config.subtitle != null) {
                subtitleView.text = config.subtitle
                subtitleView.visibility = View.VISIBLE
            } else subtitleView.visibility = View.GONE

            // Title and subtitle both turn gray for a disabled row, matching the toast shown when
            // it is tapped.
            titleView.setTextColor(
                if (config.enabled) Color.WHITE else Color.GRAY
            )

            subtitleView.setTextColor(
                if (!config.enabled) Color.GRAY else Color.WHITE
            )
        }

    }

    /**
     * Header rows show only their title. An empty title, as in the trailing row, gives a blank
     * row.
     */
    inner class TitleViewHolder(itemView: View) : ConfigHolder(itemView) {
        private val titleView: AppCompatTextView = itemView.findViewById(R.id.titleView)
        override fun bind(config: Config) {
            titleView.text = config.title
        }
    }

    interface ItemClickListener<T> {
        fun onItemClick(position: Int, item: T)
    }
}
