package com.lordatra.reachall.ui.home;

import androidx.lifecycle.ViewModel;

/**
 * The home screen's view model; the screen keeps its state itself.
 */
public class HomeViewModel extends ViewModel {
}
