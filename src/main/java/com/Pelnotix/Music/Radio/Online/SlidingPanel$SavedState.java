package com.Pelnotix.Music.Radio.Online;
