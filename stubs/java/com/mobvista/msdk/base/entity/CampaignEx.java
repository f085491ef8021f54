// Stand-in for the video ad SDK (not served; an ad service is not rebuilt): one ad campaign.
package com.mobvista.msdk.base.entity;

public class CampaignEx {
}
