package com.lanveto.config;

enum ConfigState {
    Init,
    Requesting,
    Success,
}
