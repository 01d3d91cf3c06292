// Stand-in for RongCloud IMKit's IViewProviderListener (not served by any registry): the item listener handed to message providers (the app only passes it along).
package io.rong.imkit.widget.adapter;

/**
 * Empty here, unlike IMKit's, which declares click callbacks.
 */
public interface IViewProviderListener<T> {
}
