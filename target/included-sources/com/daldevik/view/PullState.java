package com.daldevik.view;

 /**
  * Goes from INIT to PULL_PRE_UP (armed) to PULL_UP (loading); RefreshLayout resets to INIT on
  * every ACTION_DOWN.
  */
 enum PullState {
    INIT,
    PULL_PRE_UP,
    PULL_UP
}
