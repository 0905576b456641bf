package app.mcut.editor

// How a slider maps its thumb position to a value: linearly or logarithmically.
enum class SliderScale {
    Linear,
    Logarithmic,
}
