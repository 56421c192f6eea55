package com.pelsalia.interfaces;

/**
 * Told the adapter position of a tapped row.
 */
public interface OnRecyclerClickListener {
    void OnRecyclerClick(int position);
}
