package net.braremex.flavacover;
