package ch.belvavio.weatherpremium.config

import ch.belvavio.weatherpremium.R

/**
 * One row of a ConfigAdapter list. bgColor and imageTint are colour resources; a bgColor of 0
 * hides the icon.
 */
data class Config(
    val bgColor: Int = R.color.config_icon_background,
    val imageId: Int = 0,
    val imageTint: Int = R.color.config_icon_tint,
    val title: String = "",
    val subtitle: String? = null,
    val id: Int = NO_ID,
    val type: Int = TYPE_ITEM,
    val value: Int = 0,
    val enabled: Boolean = true
)
