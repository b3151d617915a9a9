package ru.truba.touchgallery.TouchView;

/**
 * Told of taps and long presses on a page of the viewer.
 */
public interface ItemClickListener {
    void onClick(int id, Object... viewPos);

    void onLongClick(int id, Object... viewPos);
}
